package com.dorvinex.common.billing.util;

/**
 * The outcome of a billing operation: the store's response code (0 is success; the helper's own
 * errors are negative, -1005 being a purchase the user cancelled) and a message describing it.
 */
public class BillingResult {
    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == BillingHelper.RESPONSE_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return " (" + response + ": " + message + ")";
    }
}
