package com.dorvinex.deviceinfo;

import com.google.api.client.http.q;
import com.google.api.client.http.u;
import com.google.api.client.util.GenericData;
import com.google.api.client.util.k;
import com.google.api.client.util.s;
import com.dorvinex.deviceinfo.model.DeviceInfo;

public class DeviceInfoEndpoint extends com.google.api.client.googleapis.a.a.a {

    public static final class Builder extends com.google.api.client.googleapis.a.a.a.a_2 {
        public Builder(u transport, com.google.api.client.json.c jsonFactory, q httpRequestInitializer) {
            super(transport, jsonFactory, "https://endpoint.example/_ah/api/", "deviceinfoendpoint/v1/", httpRequestInitializer, false);
        }

        public DeviceInfoEndpoint build() {
            return new DeviceInfoEndpoint(this);
        }

        public Builder setRequestInitializer(com.google.api.client.googleapis.a.c requestInitializer) {
            return (Builder) super.b(requestInitializer);
        }

        public Builder setApplicationName(String applicationName) {
            return (Builder) super.d(applicationName);
        }

        public Builder setServicePath(String servicePath) {
            return (Builder) super.c(servicePath);
        }

        @Override
        public com.google.api.client.googleapis.a.a.a.a_2 b(com.google.api.client.googleapis.a.c requestInitializer) {
            return setRequestInitializer(requestInitializer);
        }

        @Override
        public com.google.api.client.googleapis.a.a_2.a c(com.google.api.client.googleapis.a.c requestInitializer) {
            return setRequestInitializer(requestInitializer);
        }

        @Override
        public com.google.api.client.googleapis.a.a.a.a_2 c(String servicePath) {
            return setServicePath(servicePath);
        }

        @Override
        public com.google.api.client.googleapis.a.a.a.a_2 d(String applicationName) {
            return setApplicationName(applicationName);
        }

        @Override
        public com.google.api.client.googleapis.a.a_2.a e(String servicePath) {
            return setServicePath(servicePath);
        }

        @Override
        public com.google.api.client.googleapis.a.a_2.a f(String applicationName) {
            return setApplicationName(applicationName);
        }
    }

    public class InsertDeviceInfo extends DeviceInfoEndpointRequest<DeviceInfo> {
        protected InsertDeviceInfo(DeviceInfo content) {
            super(DeviceInfoEndpoint.this, "POST", "deviceinfo", content, DeviceInfo.class);
        }

        public InsertDeviceInfo setParam(String name, Object value) {
            return (InsertDeviceInfo) super.set(name, value);
        }

        @Override
        public DeviceInfoEndpointRequest set(String name, Object value) {
            return setParam(name, value);
        }

        @Override
        public com.google.api.client.googleapis.a.a.b c(String name, Object value) {
            return setParam(name, value);
        }

        @Override
        public com.google.api.client.googleapis.a.b d(String name, Object value) {
            return setParam(name, value);
        }

        @Override
        public GenericData e(String name, Object value) {
            return setParam(name, value);
        }
    }

    public class SubscribeToTourney extends DeviceInfoEndpointRequest<Void> {
        @k
        private String hash;
        @k
        private String regToken;
        @k
        private String topic;

        protected SubscribeToTourney(String hash, String regToken, String topic) {
            super(DeviceInfoEndpoint.this, "POST", "subscribeToTourney/{hash}/{regToken}/{topic}", null, Void.class);
            this.hash = s.a(hash, "Required parameter hash must be specified.");
            this.regToken = s.a(regToken, "Required parameter regToken must be specified.");
            this.topic = s.a(topic, "Required parameter topic must be specified.");
        }

        public SubscribeToTourney setParam(String name, Object value) {
            return (SubscribeToTourney) super.set(name, value);
        }

        @Override
        public DeviceInfoEndpointRequest set(String name, Object value) {
            return setParam(name, value);
        }

        @Override
        public com.google.api.client.googleapis.a.a.b c(String name, Object value) {
            return setParam(name, value);
        }

        @Override
        public com.google.api.client.googleapis.a.b d(String name, Object value) {
            return setParam(name, value);
        }

        @Override
        public GenericData e(String name, Object value) {
            return setParam(name, value);
        }
    }

    static {
        s.b(com.google.api.client.googleapis.a_2.a.intValue() == 1 && com.google.api.client.googleapis.a_2.b.intValue() >= 15, "You are currently running with version %s of google-api-client. You need at least version 1.15 of google-api-client to run version 1.22.0 of the deviceinfoendpoint library.", com.google.api.client.googleapis.a_2.d);
    }

    DeviceInfoEndpoint(Builder builder) {
        super(builder);
    }

    @Override
    protected void a(com.google.api.client.googleapis.a.b<?> httpRequest) {
        super.a(httpRequest);
    }

    public InsertDeviceInfo insertDeviceInfo(DeviceInfo content) {
        InsertDeviceInfo result = new InsertDeviceInfo(content);
        a(result);
        return result;
    }

    public SubscribeToTourney subscribeToTourney(String hash, String regToken, String topic) {
        SubscribeToTourney result = new SubscribeToTourney(hash, regToken, topic);
        a(result);
        return result;
    }
}
