package com.dorvinex.pgnfetcher.gameendpoint;

import com.google.api.client.util.Key;

/**
 * Base for all game endpoint requests. The overrides here narrow return types to this class so
 * calls can chain.
 */
public abstract class AbstractGameEndpointRequest<T> extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest<T> {

    /**
     * @param client       google client
     * @param requestMethod requestMethod
     * @param uriTemplate  uriTemplate
     * @param content      POJO that can be serialized into JSON or {@code null} for none
     * @param responseClass response class to parse into
     */
    public AbstractGameEndpointRequest(GameEndpoint client, String requestMethod, String uriTemplate,
                                       Object content, Class<T> responseClass) {
        super(client, requestMethod, uriTemplate, content, responseClass);
    }

    @Override
    public final GameEndpoint getAbstractGoogleClient() {
        // Must call super.getAbstractGoogleClient(). This method overrides it, so an unqualified call
        // would loop.
        return (GameEndpoint) super.getAbstractGoogleClient();
    }

    @Override
    public AbstractGameEndpointRequest<T> setDisableGZipContent(boolean gzipDisabled) {
        // Goes to super.setDisableGZipContent(boolean) for the same reason, since this method
        // overrides it.
        return (AbstractGameEndpointRequest<T>) super.setDisableGZipContent(gzipDisabled);
    }

    @Override
    public AbstractGameEndpointRequest<T> set(String name, Object value) {
        // Calls super.set, not set, because the set overrides of the requests all end in this method.
        return (AbstractGameEndpointRequest<T>) super.set(name,value);
    }

    /**
     * Options common to every subclass. Only oauthToken carries an explicit name, oauth_token,
     * that differs from its Java name.
     */
    @Key private String alt;
    @Key private String fields;
    @Key private String key;
    @Key(value = "oauth_token") private String oauthToken;
    @Key private Boolean prettyPrint;
    @Key private String quotaUser;
    @Key private String userIp;
}
