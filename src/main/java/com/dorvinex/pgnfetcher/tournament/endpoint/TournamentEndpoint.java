package com.dorvinex.pgnfetcher.tournament.endpoint;

import com.google.api.client.googleapis.GoogleUtils;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.Preconditions;

import java.io.IOException;

/**
 * Client for the tournament endpoint service (v1).
 *
 * <p>
 * Instances are created through its {@link Builder}.
 * </p>
 */
public class TournamentEndpoint extends AbstractGoogleJsonClient {

  static {
    // Class loading fails with IllegalArgumentException unless google-api-client is 1.x with a
    // minor version of at least 15. A 2.x library is rejected too, because the major version must
    // equal 1.
    Preconditions.checkArgument(
        GoogleUtils.MAJOR_VERSION == 1 && GoogleUtils.MINOR_VERSION >= 15,
        "You are currently running with version %s of google-api-client. " +
        "You need at least version 1.15 of google-api-client to run version " +
        "1.22.0 of the tournamentendpoint library.", GoogleUtils.VERSION);
  }

  /**
   * The root URL of the service.
   */
  private static final String DEFAULT_ROOT_URL = "https://tournament-api.example/_ah/api/";

  /**
   * The service path of the service.
   */
  private static final String DEFAULT_SERVICE_PATH = "tournamentendpoint/v1/";

  /**
   * @param builder builder
   */
  TournamentEndpoint(Builder builder) {
    // Root URL, service path and initializers all come from the builder. The defaults below apply
    // only when its setters are not called.
    super(builder);
  }

  /**
   * Every request built by this client passes through here. It adds nothing to the superclass yet,
   * so settings that apply to every request belong here.
   */
  @Override
  protected void initialize(AbstractGoogleClientRequest<?> httpRequest) throws IOException {
    super.initialize(httpRequest);
  }
  /**
   * Creates a request for the tournament collection.
   *
   * @param hash
   * @return the request
   */
  public CollectionGetRequest collectionTournament(String hash) throws IOException {
    // A null hash throws NullPointerException before the request is initialized.
    CollectionGetRequest result = new CollectionGetRequest(hash);
    // This applies the initializers configured on the builder. Without this call the request would
    // be sent without them.
    initialize(result);
    return result;
  }

  /**
   * GET on collectionresponse_tournament/{hash}, parsed into CollectionResponse. It is an inner
   * class, so each request is bound to the client that created it.
   */
  public class CollectionGetRequest extends AbstractTournamentRequest<com.dorvinex.pgnfetcher.tournament.model2.CollectionResponse> {

    private static final String REST_PATH = "collectionresponse_tournament/{hash}";

    /**
     * @param hash
     */
    protected CollectionGetRequest(String hash) {
      // A GET sends no body, hence the null content.
      super(TournamentEndpoint.this, "GET", REST_PATH, null, com.dorvinex.pgnfetcher.tournament.model2.CollectionResponse.class);
      // Only null is rejected; an empty hash passes this check.
      this.hash = Preconditions.checkNotNull(hash, "Required parameter hash must be specified.");
    }

    @com.google.api.client.util.Key
    private String hash;

    @Override
    public CollectionGetRequest set(String parameterName, Object value) {
      // The return type is narrowed so chained set calls keep the concrete request type.
      return (CollectionGetRequest) super.set(parameterName, value);
    }

  }
  /**
   * Creates a request for the details of a tournament.
   *
   * @param trn
   * @param hash
   * @return the request
   */
  public TourneyDetailsGetRequest tourneyDetails(String trn, String hash) throws IOException {
    TourneyDetailsGetRequest result = new TourneyDetailsGetRequest(trn, hash);
    initialize(result);
    return result;
  }

  /**
   * GET on tourneydetailsvo/{trn}/{hash}, parsed into TournamentDetails.
   */
  public class TourneyDetailsGetRequest extends AbstractTournamentRequest<com.dorvinex.pgnfetcher.tournament.model2.TournamentDetails> {

    private static final String REST_PATH = "tourneydetailsvo/{trn}/{hash}";

    /**
     * @param trn
     * @param hash
     */
    protected TourneyDetailsGetRequest(String trn, String hash) {
      super(TournamentEndpoint.this, "GET", REST_PATH, null, com.dorvinex.pgnfetcher.tournament.model2.TournamentDetails.class);
      // Both path parameters are required. trn is checked first, so when both are null the error
      // names trn.
      this.trn = Preconditions.checkNotNull(trn, "Required parameter trn must be specified.");
      this.hash = Preconditions.checkNotNull(hash, "Required parameter hash must be specified.");
    }

    @com.google.api.client.util.Key
    private String trn;

    @com.google.api.client.util.Key
    private String hash;

    @Override
    public TourneyDetailsGetRequest set(String parameterName, Object value) {
      return (TourneyDetailsGetRequest) super.set(parameterName, value);
    }

  }
  /**
   * Creates a request for the standings of a tournament.
   *
   * @param trn
   * @param hash
   * @return the request
   */
  public StandingsGetRequest standings(String trn, String hash) throws IOException {
    StandingsGetRequest result = new StandingsGetRequest(trn, hash);
    initialize(result);
    return result;
  }

  /**
   * GET on standings/{trn}/{hash}, parsed into a single StandingsGroup.
   */
  public class StandingsGetRequest extends AbstractTournamentRequest<com.dorvinex.pgnfetcher.tournament.model2.StandingsGroup> {

    private static final String REST_PATH = "standings/{trn}/{hash}";

    /**
     * @param trn
     * @param hash
     */
    protected StandingsGetRequest(String trn, String hash) {
      super(TournamentEndpoint.this, "GET", REST_PATH, null, com.dorvinex.pgnfetcher.tournament.model2.StandingsGroup.class);
      this.trn = Preconditions.checkNotNull(trn, "Required parameter trn must be specified.");
      this.hash = Preconditions.checkNotNull(hash, "Required parameter hash must be specified.");
    }

    @com.google.api.client.util.Key
    private String trn;

    @com.google.api.client.util.Key
    private String hash;

    @Override
    public StandingsGetRequest set(String parameterName, Object value) {
      return (StandingsGetRequest) super.set(parameterName, value);
    }

  }

  /**
   * Builder for {@link TournamentEndpoint}.
   */
  public static final class Builder extends AbstractGoogleJsonClient.Builder {

    /**
     * Returns an instance of a new builder.
     *
     * @param transport HTTP transport
     * @param jsonFactory JSON factory
     * @param httpRequestInitializer HTTP request initializer
     */
    public Builder(HttpTransport transport, JsonFactory jsonFactory,
        HttpRequestInitializer httpRequestInitializer) {
      // The final false is the legacy data-wrapper flag, so responses are parsed directly and not
      // unwrapped from a data envelope.
      super(
          transport,
          jsonFactory,
          DEFAULT_ROOT_URL,
          DEFAULT_SERVICE_PATH,
          httpRequestInitializer,
          false);
    }

    /** Builds a new instance of {@link TournamentEndpoint}. */
    public TournamentEndpoint build() {
      // Each call creates a new client from this builder.
      return new TournamentEndpoint(this);
    }

    @Override
    public Builder setGoogleClientRequestInitializer(GoogleClientRequestInitializer googleClientRequestInitializer) {
      return (Builder) super.setGoogleClientRequestInitializer(googleClientRequestInitializer);
    }

    /**
     * This calls the superclass setRootUrl, not this override, so it does not loop back into
     * setRootUrl.
     */
    @Override
    public Builder setRootUrl(String rootUrl) {
      return (Builder) super.setRootUrl(rootUrl);
    }

    /**
     * This calls the superclass setServicePath, not this override, so it does not loop back into
     * setServicePath.
     */
    @Override
    public Builder setServicePath(String servicePath) {
      return (Builder) super.setServicePath(servicePath);
    }
  }
}
