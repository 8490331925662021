/*
 * JSON model for the device record sent by insertDeviceInfo, with four fields mapped by @Key. Only
 * timestamp and deviceRegistrationID have fluent setters; the other two fields are set through
 * set(name, value), which also returns this for chaining.
 */
package com.dorvinex.deviceinfo.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

public final class DeviceInfo extends GenericJson {
    @Key
    private String deviceInformation;
    @Key
    private String deviceRegistrationID;
    @Key
    private Integer market;
    /**
     * Sent as a JSON string rather than a number, so large long values survive JSON parsers that
     * read numbers as doubles.
     */
    @JsonString
    @Key
    private Long timestamp;

    @Override
    public DeviceInfo clone() {
        return (DeviceInfo) super.clone();
    }

    public DeviceInfo setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public DeviceInfo setDeviceRegistrationID(String deviceRegistrationID) {
        this.deviceRegistrationID = deviceRegistrationID;
        return this;
    }

    @Override
    public DeviceInfo set(String fieldName, Object value) {
        return (DeviceInfo) super.set(fieldName, value);
    }
}
