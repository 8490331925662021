/*
 * Process-wide coordinator for subscription purchases. startPurchase launches the store flow for
 * one subscription index and falls back to launchPurchase, with a freshly set-up BillingHelper,
 * when the current helper is busy. The store's answer reaches PurchaseFinishedCallback, which
 * forwards failures to the caller's IabCallback and sends purchases to a verification server
 * through VerifyPurchaseTask. That task reports back to onPurchaseResult, which notifies the same
 * IabCallback on success and shows coded toasts otherwise. It records analytics using the activity
 * that startPurchase saved.
 */
package com.dorvinex.live.purchase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.dorvinex.common.AppConstants;
import com.dorvinex.common.billing.util.BillingResult;
import com.dorvinex.common.billing.util.IabCallback;
import com.dorvinex.common.billing.util.BillingHelper;
import com.dorvinex.common.billing.util.Purchase;
import com.dorvinex.common.billing.util.VerifyPurchaseTask;
import com.dorvinex.live.MyApplication;
import com.dorvinex.live.R;
import com.dorvinex.live.ui.ProActivity;

public class PurchaseManager implements com.dorvinex.common.controller.PurchaseListener {

    /**
     * Created lazily by getInstance and cleared by dispose; the first caller's context is kept for
     * toasts and preferences.
     */
    private static PurchaseManager instance;
	private Context context;
    /**
     * Set whenever a PurchaseFinishedCallback is constructed, so the newest callback replaces any
     * earlier one and also receives onPurchaseResult's success result.
     */
    private IabCallback billingHelper;
	public BillingHelper billing;
	private Activity activity;

    public static final char[] DEVELOPER_PAYLOAD_CHARS = {'D','E','V','E','L','O','P','E','R','_','P','A',
            'Y','L','O','A','D'};

    public static final char[] PUBLIC_KEY_CHARS = {'Y', 'O', 'U', 'R', '_', 'P', 'U', 'B', 'L', 'I', 'C', '_',
            'K', 'E', 'Y'};

    private PurchaseManager(Context context) {
        this.context = context;
		billing = new BillingHelper(context,
				new String(PUBLIC_KEY_CHARS));
    }

    public static PurchaseManager getInstance(Context context) {
        if(instance == null) {
            instance = new PurchaseManager(context);
        }
        return instance;
    }

    @SuppressLint("NewApi")
    private void sendPurchaseToServer(String jsonPurchaseInfo, String productId, String serverUrl) {
        // Sends the push token from the "gcmtok" preference, the same key MyApplication loads,
        // along with the purchase data. The task runs asynchronously and reports to
        // onPurchaseResult because this manager is its listener.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String token = sp.getString("gcmtok", null);
        VerifyPurchaseTask task = new VerifyPurchaseTask(this,
                new String(AppConstants.VERIFY_KEY), serverUrl, productId, jsonPurchaseInfo, context,token);
        task.execute();
    }

    public PurchaseFinishedCallback createPurchaseListener(IabCallback callback) {
        return new PurchaseFinishedCallback(callback);
    }

    public void dispose() {
        if (billing != null) {
			billing.dispose();
		}
        // After this, getInstance builds a fresh manager with a new BillingHelper.
        instance = null;
    }

	/**
	 * Replaces billing with a new BillingHelper. The purchase starts only after setup succeeds, and a
	 * failed setup shows a toast.
	 */
	public void launchPurchase(final Activity activity, final BillingHelper.PurchaseFinishedListener purchaseListener, final int purchaseItemIndex) {
		// The new helper gets the activity's application context, while the failure toast uses the
		// context this manager was created with.
		Context context = activity.getApplicationContext();
		billing = new BillingHelper(context, new String(
				PurchaseManager.PUBLIC_KEY_CHARS));
		billing.startSetup(new BillingHelper.SetupFinishedListener() {
		    @Override
		    public void onSetupFinished(BillingResult result) {
		        if (!result.isSuccess()) {
		        	Toast.makeText(PurchaseManager.this.context, PurchaseManager.this.context.getString(R.string.inapp_err_problem_setting_up_in_app_billing),
                            Toast.LENGTH_LONG).show();
		        } else {
            		purchaseSku(activity, purchaseListener, purchaseItemIndex);
		        }
		    }
		});
	}

    @Override
    public void onPurchaseResult(VerifyPurchaseTask.VerifyResult result) {
        if (result != null) {
            MyApplication application = null;
            if (this.activity != null) {
                application = (MyApplication) activity.getApplication();
            }
            // Code 0 means verified: the callback gets a success result carrying the product id.
            // Code -1 gets the SE1 connection toast, any other code gets the FD2 toast plus a
            // failure event, and a null result gets the FD3 toast. application stays null when
            // startPurchase never saved an activity.
            if (0 == result.code) {
                if(billingHelper != null) {
                    billingHelper.onResult(new BillingResult(0, result.productId));
                }

                AppUtils.trackTourneyPage(ProActivity.TAG,
                            AppUtils.normalLabel, new String(
                                    AppUtils.purchaseChars), application,
                        result.productId);
            } else if (-1 == result.code) {
                Toast.makeText(this.context,
                        "(Code: SE1) " + this.context
                                .getString(R.string.error_check_internet),
                        Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(this.context,
                        "(Code: FD2) " + this.context
                                .getString(R.string.error_freedom) + " " + this.context
                                .getString(R.string.error_contact_us),
                        Toast.LENGTH_SHORT).show();

                AppUtils.trackTourneyPage(
                        ProActivity.TAG,
                        AppUtils.cheapoLabel,
                        new String(AppUtils.purchaseFailedChars),
                        application, result.productId);
            }
        } else {
            Toast.makeText(this.context,
                    "(Code: FD3) " + this.context.getString(R.string.error_freedom)
                            + " " +
                            this
                                    .context.getString(R.string.error_contact_us),
                    Toast.LENGTH_SHORT).show();
        }
    }

    public class PurchaseFinishedCallback implements
            BillingHelper.PurchaseFinishedListener {

        public PurchaseFinishedCallback(IabCallback callback) {
            billingHelper = callback;
        }

        @Override
        public void onPurchaseFinished(
                BillingResult result,
                Purchase purchase) {

            // Response codes -1005 and 1 are never forwarded or toasted. Traced through: a failure
            // with any other code goes to the callback, and code 1 with no purchase does nothing.
            // Any result not forwarded but carrying a purchase goes to verification, and a success
            // with no purchase shows the purchasing error toast.
            int resultCode = result.getResponse();
            if (result.isFailure()
                    && resultCode != -1005 && resultCode != 1) {
                billingHelper.onResult(result);
            } else {
                if (purchase != null) {
                    String serverUrl = new String(AppConstants.VERIFY_SERVER_URL);
                    sendPurchaseToServer(purchase.getOriginalJson(), purchase.getSku(),
                            serverUrl);
                } else if (resultCode != -1005 && resultCode != 1) {
                    Toast.makeText(context, R.string.inapp_error_purchasing,
                            Toast.LENGTH_LONG).show();
                }
            }
        }

    }

	public void startPurchase(Activity activity, final BillingHelper.PurchaseFinishedListener purchaseListener, final int purchaseItemIndex) {
		this.activity = activity;
		// flagEndAsync first clears a pending busy mark. If purchaseSku still throws
		// IllegalStateException, the purchase is retried through launchPurchase with a new helper
		// that is set up before the flow starts.
		if(billing != null) {
			billing.flagEndAsync();
			try {
				purchaseSku(activity, purchaseListener, purchaseItemIndex);
			} catch (IllegalStateException ex) {
				launchPurchase(activity, purchaseListener, purchaseItemIndex);
			}
		}
	}

	public void purchaseSku(Activity activity, final BillingHelper.PurchaseFinishedListener purchaseListener, final int purchaseItemIndex) {
		// purchaseItemIndex must lie within subscriptionProductIds. Only the last index passes the
		// developer payload, and every flow uses request code 10091.
		String sku = AppUtils.subscriptionProductIds[purchaseItemIndex];
		if(purchaseItemIndex == AppUtils.subscriptionProductIds.length-1) {
			billing.launchPurchaseFlow(activity, sku, 10091,
					purchaseListener, new String(DEVELOPER_PAYLOAD_CHARS));
		} else {
			billing.launchPurchaseFlow(activity, sku, 10091,
					purchaseListener);
		}
	}
}
