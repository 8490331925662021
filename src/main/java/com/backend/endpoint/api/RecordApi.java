package com.backend.endpoint.api;

import com.backend.endpoint.api.model.Record;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.Key;
import com.google.api.client.util.Preconditions;

import java.io.IOException;

/**
 * Client for the record API (v1): the registered players and the schedule of an upcoming event.
 *
 * <p>
 * Instances are created through its {@link Builder}.
 * </p>
 */
public class RecordApi extends AbstractGoogleJsonClient {

  /**
   * The root URL of the service.
   */
  public static final String DEFAULT_ROOT_URL = "https://endpoint.example/_ah/api/";

  /**
   * The service path of the service.
   */
  public static final String DEFAULT_SERVICE_PATH = "recordapi/v1/";

  RecordApi(Builder builder) {
    super(builder);
  }

  @Override
  protected void initialize(AbstractGoogleClientRequest<?> httpClientRequest) throws IOException {
    super.initialize(httpClientRequest);
  }

  /**
   * Creates a request for the record of one event.
   *
   * @param id the event id
   * @return the request
   */
  public GetRecord getRecord(String id) throws IOException {
    GetRecord result = new GetRecord(id);
    initialize(result);
    return result;
  }

  /**
   * GET on record/{id}, parsed into Record.
   */
  public class GetRecord extends AbstractGoogleJsonClientRequest<Record> {

    private static final String REST_PATH = "record/{id}";

    @Key
    private String id;

    protected GetRecord(String id) {
      super(RecordApi.this, "GET", REST_PATH, null, Record.class);
      this.id = Preconditions.checkNotNull(id, "Required parameter id must be specified.");
    }

    @Override
    public GetRecord set(String parameterName, Object value) {
      return (GetRecord) super.set(parameterName, value);
    }
  }

  /**
   * Builder for {@link RecordApi}.
   */
  public static final class Builder extends AbstractGoogleJsonClient.Builder {

    /**
     * @param transport HTTP transport
     * @param jsonFactory JSON factory
     * @param httpRequestInitializer HTTP request initializer or {@code null} for none
     */
    public Builder(HttpTransport transport, JsonFactory jsonFactory,
        HttpRequestInitializer httpRequestInitializer) {
      super(transport, jsonFactory, DEFAULT_ROOT_URL, DEFAULT_SERVICE_PATH, httpRequestInitializer, false);
    }

    /** Builds a new instance of {@link RecordApi}. */
    public RecordApi build() {
      return new RecordApi(this);
    }
  }
}
