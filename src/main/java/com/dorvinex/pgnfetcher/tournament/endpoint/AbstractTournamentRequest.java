package com.dorvinex.pgnfetcher.tournament.endpoint;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;

/**
 * Base request of the tournament endpoint, carrying the common query parameters.
 *
 * @param <T> response type
 */
public abstract class AbstractTournamentRequest<T> extends AbstractGoogleJsonClientRequest<T> {

  /**
   * @param client tournament endpoint client
   * @param method HTTP Method
   * @param uriTemplate URI template for the path relative to the base URL
   * @param content content to send or {@code null} for none
   * @param responseClass response class to parse into
   */
  public AbstractTournamentRequest(
      TournamentEndpoint client,
      String method,
      String uriTemplate,
      Object content,
      Class<T> responseClass) {
    // Subclasses must pass a TournamentEndpoint, which getAbstractGoogleClient relies on for its
    // cast.
    super(client, method, uriTemplate, content, responseClass);
  }

  /**
   * These query parameters are shared by every request. The shown code never assigns them, so they
   * stay null unless given through set.
   */
  @com.google.api.client.util.Key
  private String alt;

  @com.google.api.client.util.Key
  private String fields;

  @com.google.api.client.util.Key
  private String key;

  /**
   * This one is sent as oauth_token rather than under the field name.
   */
  @com.google.api.client.util.Key("oauth_token")
  private String oauthToken;

  @com.google.api.client.util.Key
  private Boolean prettyPrint;

  @com.google.api.client.util.Key
  private String quotaUser;

  @com.google.api.client.util.Key
  private String userIp;

  @Override
  public final TournamentEndpoint getAbstractGoogleClient() {
    // The cast cannot fail because the constructor only accepts a TournamentEndpoint.
    return (TournamentEndpoint) super.getAbstractGoogleClient();
  }

  @Override
  public AbstractTournamentRequest<T> setDisableGZipContent(boolean disableGZipContent) {
    // The covariant return keeps chained calls on the request type.
    return (AbstractTournamentRequest<T>) super.setDisableGZipContent(disableGZipContent);
  }

  @Override
  public AbstractTournamentRequest<T> set(String parameterName, Object value) {
    return (AbstractTournamentRequest<T>) super.set(parameterName, value);
  }
}
