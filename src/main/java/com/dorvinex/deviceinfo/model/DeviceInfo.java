package com.dorvinex.deviceinfo.model;

import com.google.api.client.json.b_2;
import com.google.api.client.json.h;
import com.google.api.client.util.GenericData;
import com.google.api.client.util.k;

public final class DeviceInfo extends b_2 {
    @k
    private String deviceInformation;
    @k
    private String deviceRegistrationID;
    @k
    private Integer market;
    @h
    @k
    private Long timestamp;

    public DeviceInfo copy() {
        return (DeviceInfo) super.d();
    }

    public DeviceInfo setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public DeviceInfo setDeviceRegistrationID(String deviceRegistrationID) {
        this.deviceRegistrationID = deviceRegistrationID;
        return this;
    }

    public DeviceInfo setField(String fieldName, Object value) {
        return (DeviceInfo) super.b(fieldName, value);
    }

    @Override
    public b_2 b(String fieldName, Object value) {
        return setField(fieldName, value);
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public GenericData e(String fieldName, Object value) {
        return setField(fieldName, value);
    }

    @Override
    public b_2 d() {
        return copy();
    }

    @Override
    public GenericData e() {
        return copy();
    }
}
