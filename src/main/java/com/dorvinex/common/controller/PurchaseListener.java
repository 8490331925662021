/*
 * Callback handed a VerifyPurchaseTask.VerifyResult through onPurchaseResult.
 */
package com.dorvinex.common.controller;

import com.dorvinex.common.billing.util.VerifyPurchaseTask;

public interface PurchaseListener {

    void onPurchaseResult(VerifyPurchaseTask.VerifyResult result);
}
