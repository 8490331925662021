package com.dorvinex.pgnfetcher.gameendpoint;

import com.google.api.client.util.GenericData;
import com.google.api.client.util.k;

/**
 * Base for all game endpoint requests. The overrides here narrow return types to this class so
 * calls can chain.
 */
public abstract class AbstractGameEndpointRequest<T> extends com.google.api.client.googleapis.a.a.b<T> {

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

    public final GameEndpoint getGameEndpoint() {
        // Must call super.b(). b() below is overridden to call this method, so an unqualified call
        // would loop.
        return (GameEndpoint) super.b();
    }

    @Override
    public com.google.api.client.googleapis.a.a.a b() {
        return getGameEndpoint();
    }

    @Override
    public com.google.api.client.googleapis.a.a_2 c() {
        return getGameEndpoint();
    }

    public AbstractGameEndpointRequest<T> setGzipDisabled(boolean gzipDisabled) {
        // Goes to super.b(boolean) for the same reason, since both boolean overloads below route
        // back here.
        return (AbstractGameEndpointRequest<T>) super.b(gzipDisabled);
    }

    @Override
    public com.google.api.client.googleapis.a.a.b b(boolean gzipDisabled) {
        return setGzipDisabled(gzipDisabled);
    }

    @Override
    public com.google.api.client.googleapis.a.b c(boolean gzipDisabled) {
        return setGzipDisabled(gzipDisabled);
    }

    public AbstractGameEndpointRequest<T> setParameter(String name, Object value) {
        // Calls super.c, not c, because the c, d and e overrides all end in this method.
        return (AbstractGameEndpointRequest<T>) super.c(name,value);
    }

    @Override
    public com.google.api.client.googleapis.a.a.b c(String name, Object value) {
        return setParameter(name, value);
    }

    @Override
    public com.google.api.client.googleapis.a.b d(String name, Object value) {
        return setParameter(name, value);
    }

    @Override
    public GenericData e(String name, Object value) {
        return setParameter(name, value);
    }

    /**
     * Options common to every subclass. Only oauthToken carries an explicit name, oauth_token,
     * that differs from its Java name.
     */
    @k private String alt;
    @k private String fields;
    @k private String key;
    @k(a = "oauth_token") private String oauthToken;
    @k private Boolean prettyPrint;
    @k private String quotaUser;
    @k private String userIp;
}
