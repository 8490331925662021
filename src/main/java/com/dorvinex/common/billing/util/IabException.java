package com.dorvinex.common.billing.util;

/**
 * Exception thrown when something went wrong with in-app billing. An
 * IabException has an associated BillingResult (an error). To get the result
 * that caused this exception to be thrown, call {@link #getResult()}.
 */
public class IabException extends Exception {
    /**
     * The exception message is taken from this result.
     */
    BillingResult mResult;

    public IabException(int response, String message) {
        this(new BillingResult(response, message));
    }

    public IabException(int response, String message, Exception cause) {
        this(new BillingResult(response, message), cause);
    }

    public IabException(BillingResult r) {
        this(r, null);
    }

    public IabException(BillingResult r, Exception cause) {
        // r must not be null, because its message is read here.
        super(r.getMessage(), cause);
        mResult = r;
    }

    public BillingResult getResult() {
        return mResult;
    }
}
