/*
 * Runs one setup-then-query pass against the store. startSetup creates billingClient and, when
 * setup succeeds, queries the inventory for both subscription lists. The inventory listener
 * decides the ad flag and passes it through notifyResult, which disposes the client before calling
 * back. A failed setup reports ads enabled with success true, while a failed query reports success
 * false.
 */
package com.dorvinex.live.purchase;

import android.content.Context;

import com.dorvinex.common.billing.util.BillingResult;
import com.dorvinex.common.billing.util.Inventory;
import com.dorvinex.common.billing.util.Purchase;
import com.dorvinex.common.controller.FlagListener;

import java.util.ArrayList;

/**
 * Asks the store once which subscriptions are owned and reports to FlagListener whether ads should
 * be disabled. The billing helper is released after each report.
 */
public class BillingHelper {

	@SuppressWarnings("unused")
	private static final String TAG = BillingHelper.class.getSimpleName();
	/**
	 * Null until startSetup creates it; notifyResult disposes it but keeps the reference.
	 */
	private com.dorvinex.common.billing.util.BillingHelper billingClient;
	private Context context;
	private final FlagListener callback;
	
	com.dorvinex.common.billing.util.BillingHelper.QueryInventoryListener purchaseListener = new
            com.dorvinex.common.billing.util.BillingHelper.QueryInventoryListener() {
		@Override
		public void onQueryInventoryFinished(BillingResult result,
				 Inventory inventory) {
			boolean disableAds =  false;
			boolean success = true;
			
			if(result.isSuccess()) {
				
				// Owns one of the subscriptions currently on sale?
				for(int i = 0; i < AppUtils.subscriptionProductIds.length; i++) {
					Purchase purchase = inventory.getPurchase(AppUtils.subscriptionProductIds[i]);
					if(purchase != null) {
						disableAds = true;
					}
				}
				
				// The second list is checked only when the first found no purchase. For example,
				// owning only subscriptionIds[1] leaves the flag false after the first loop and
				// true after the second, giving (true, true).
				if(!disableAds) {
					// Owns one of the other subscriptions?
					for(int i = 0; i < AppUtils.subscriptionIds.length; i++) {
						Purchase purchase = inventory.getPurchase(AppUtils.subscriptionIds[i]);
						if(purchase != null) {
							disableAds = true;
						}
					}
				}
				
			} else {
				success = false;
			}
			notifyResult(disableAds, success);
		}
    };
	/**
	 * Errors while ending or disposing the client are swallowed, so onFlagsChanged is reached
	 * either way.
	 */
	private void notifyResult(boolean disableAds, boolean success) {
		try {
			if (billingClient != null) {
                billingClient.flagEndAsync();
                billingClient.dispose();
            }
		} catch (Exception e) {
		}
		callback.onFlagsChanged(disableAds, success);
	}
	
	public BillingHelper(Context context, FlagListener callback) {
        this.billingClient = billingClient;
		this.context = context;
		this.callback = callback;
	}

	public void startSetup() {
        billingClient = new com.dorvinex.common.billing.util.BillingHelper(context, new String(PurchaseManager.PUBLIC_KEY_CHARS));
		billingClient
				.startSetup(new com.dorvinex.common.billing.util.BillingHelper.SetupFinishedListener() {
					@Override
					public void onSetupFinished(BillingResult result) {
						if (!result.isSuccess()) {
							notifyResult(false, true);
						} else {
							ArrayList<String> skus = new ArrayList<String>();
							for(int i = 0; i < AppUtils.subscriptionProductIds.length; i++) {
								skus.add(AppUtils.subscriptionProductIds[i]);
							}
							for(int i = 0; i < AppUtils.subscriptionIds.length; i++) {
								skus.add(AppUtils.subscriptionIds[i]);
							}

							// The pending async mark is cleared before the query. If the query
							// still throws IllegalStateException, the exception is only printed
							// and no result reaches the callback.
							if (billingClient != null) {
                                billingClient.flagEndAsync();
                                try {
                                    billingClient.queryInventoryAsync(
                                            true, skus,
                                            purchaseListener);
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                }
                            }
						}
					}


				});

	}
}
