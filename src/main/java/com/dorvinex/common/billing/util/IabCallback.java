/*
 * Receives either a billing result or error details.
 */
package com.dorvinex.common.billing.util;

public interface IabCallback
{

    public void onResult(BillingResult result);
    public void onError(String details);
}
