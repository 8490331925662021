/*
 * Client for a JSON web API with two calls: inserting a DeviceInfo record and subscribing a
 * registration token to a topic. The Builder fixes the default root URL and service path, and
 * build() hands the Builder to the constructor. Each public factory method creates a request
 * object, passes it through initialize so the client's request initializer is applied, and returns
 * it unsent; the caller sends it with execute(). A static check at class load rejects an
 * incompatible google-api-client.
 */
package com.dorvinex.deviceinfo;

import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.util.Key;
import com.google.api.client.util.Preconditions;
import com.dorvinex.deviceinfo.model.DeviceInfo;

import java.io.IOException;

public class DeviceInfoEndpoint extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient {

    /**
     * The root URL and service path can be replaced after construction through setRootUrl and
     * setServicePath; these overrides only narrow the return type for chaining.
     */
    public static final class Builder extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient.Builder {
        public Builder(HttpTransport transport, com.google.api.client.json.JsonFactory jsonFactory, HttpRequestInitializer httpRequestInitializer) {
            super(transport, jsonFactory, "https://endpoint.example/_ah/api/", "deviceinfoendpoint/v1/", httpRequestInitializer, false);
        }

        public DeviceInfoEndpoint build() {
            return new DeviceInfoEndpoint(this);
        }

        @Override
        public Builder setGoogleClientRequestInitializer(com.google.api.client.googleapis.services.GoogleClientRequestInitializer requestInitializer) {
            return (Builder) super.setGoogleClientRequestInitializer(requestInitializer);
        }

        @Override
        public Builder setRootUrl(String rootUrl) {
            return (Builder) super.setRootUrl(rootUrl);
        }

        @Override
        public Builder setServicePath(String servicePath) {
            return (Builder) super.setServicePath(servicePath);
        }
    }

    /**
     * POSTs the DeviceInfo as the JSON body to the deviceinfo path and parses the reply as a
     * DeviceInfo.
     */
    public class InsertDeviceInfo extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest<DeviceInfo> {
        protected InsertDeviceInfo(DeviceInfo content) {
            super(DeviceInfoEndpoint.this, "POST", "deviceinfo", content, DeviceInfo.class);
        }

        @Override
        public InsertDeviceInfo set(String name, Object value) {
            return (InsertDeviceInfo) super.set(name, value);
        }
    }

    public class SubscribeToTourney extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest<Void> {
        @Key
        private String hash;
        @Key
        private String regToken;
        @Key
        private String topic;

        protected SubscribeToTourney(String hash, String regToken, String topic) {
            super(DeviceInfoEndpoint.this, "POST", "subscribeToTourney/{hash}/{regToken}/{topic}", null, Void.class);
            // Each argument is checked at once, so a null fails with NullPointerException when the
            // request is built rather than when it is sent.
            this.hash = Preconditions.checkNotNull(hash, "Required parameter hash must be specified.");
            this.regToken = Preconditions.checkNotNull(regToken, "Required parameter regToken must be specified.");
            this.topic = Preconditions.checkNotNull(topic, "Required parameter topic must be specified.");
        }

        @Override
        public SubscribeToTourney set(String name, Object value) {
            return (SubscribeToTourney) super.set(name, value);
        }
    }

    static {
        // Requires major version 1 and a minor version of at least 15; otherwise class loading
        // fails with IllegalArgumentException.
        Preconditions.checkArgument(com.google.api.client.googleapis.GoogleUtils.MAJOR_VERSION.intValue() == 1 && com.google.api.client.googleapis.GoogleUtils.MINOR_VERSION.intValue() >= 15, "You are currently running with version %s of google-api-client. You need at least version 1.15 of google-api-client to run version 1.22.0 of the deviceinfoendpoint library.", com.google.api.client.googleapis.GoogleUtils.VERSION);
    }

    DeviceInfoEndpoint(Builder builder) {
        super(builder);
    }

    @Override
    protected void initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest<?> httpRequest) throws IOException {
        super.initialize(httpRequest);
    }

    public InsertDeviceInfo insertDeviceInfo(DeviceInfo content) throws IOException {
        InsertDeviceInfo result = new InsertDeviceInfo(content);
        // Must run before the request is returned, so that any client request initializer set on
        // the Builder applies to it.
        initialize(result);
        return result;
    }

    public SubscribeToTourney subscribeToTourney(String hash, String regToken, String topic) throws IOException {
        SubscribeToTourney result = new SubscribeToTourney(hash, regToken, topic);
        initialize(result);
        return result;
    }
}
