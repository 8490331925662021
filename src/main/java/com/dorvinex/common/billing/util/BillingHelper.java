package com.dorvinex.common.billing.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's side of the store's in-app billing service (version 3): binds the service, asks what
 * is owned and what is on sale, starts purchases and consumes them. One asynchronous operation
 * runs at a time (flagEndAsync ends one that will not report back); results reach the listeners
 * on the main thread.
 */
public class BillingHelper {
    public static final int RESPONSE_OK = 0;
    static final int RESPONSE_BILLING_UNAVAILABLE = 3;
    static final int RESPONSE_ITEM_ALREADY_OWNED = 7;
    static final int ERROR_REMOTE_EXCEPTION = -1001;
    static final int ERROR_BAD_RESPONSE = -1002;
    static final int ERROR_SEND_INTENT_FAILED = -1004;
    public static final int ERROR_USER_CANCELLED = -1005;
    static final int ERROR_UNKNOWN_PURCHASE_RESPONSE = -1006;
    static final int ERROR_INVALID_CONSUMPTION = -1010;

    static final String ITEM_TYPE_INAPP = "inapp";
    static final String ITEM_TYPE_SUBS = "subs";
    private static final int API_VERSION = 3;
    private static final int SKU_DETAILS_BATCH = 20;

    public interface SetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface QueryInventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public interface ConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, BillingResult result);
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IInAppBillingService service;
    private ServiceConnection connection;
    private boolean setupDone;
    private boolean disposed;
    private String asyncOperation;
    private int requestCode;
    private PurchaseFinishedListener purchaseListener;

    /**
     * The key is the one the store signs purchases with; the verify server checks the signatures,
     * so it is not needed here.
     */
    public BillingHelper(Context context, String publicKey) {
        this.context = context.getApplicationContext();
    }

    /** Binds the store's billing service; the listener hears whether billing can be used. */
    public void startSetup(final SetupFinishedListener listener) {
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                if (disposed) {
                    return;
                }
                service = IInAppBillingService.Stub.asInterface(binder);
                int response = RESPONSE_BILLING_UNAVAILABLE;
                try {
                    if (service != null) {
                        response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                    }
                } catch (RemoteException e) {
                    response = ERROR_REMOTE_EXCEPTION;
                }
                setupDone = response == RESPONSE_OK;
                listener.onSetupFinished(new BillingResult(response,
                        setupDone ? "Setup successful." : "Billing is not available."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            connection = null;
            listener.onSetupFinished(new BillingResult(RESPONSE_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /** Lists what is owned, and with querySkuDetails the store's details of moreSkus. */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryListener listener) {
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                BillingResult result;
                try {
                    int response = queryPurchases(inventory, ITEM_TYPE_INAPP);
                    if (response == RESPONSE_OK) {
                        response = queryPurchases(inventory, ITEM_TYPE_SUBS);
                    }
                    if (response == RESPONSE_OK && querySkuDetails && moreSkus != null) {
                        response = querySkuDetails(inventory, ITEM_TYPE_INAPP, moreSkus);
                        if (response == RESPONSE_OK) {
                            response = querySkuDetails(inventory, ITEM_TYPE_SUBS, moreSkus);
                        }
                    }
                    result = new BillingResult(response, response == RESPONSE_OK
                            ? "Inventory refresh successful." : "Error refreshing inventory.");
                } catch (RemoteException e) {
                    result = new BillingResult(ERROR_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new BillingResult(ERROR_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                deliver(result, inventory, listener);
            }
        }).start();
    }

    private void deliver(final BillingResult result, final Inventory inventory, final QueryInventoryListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                flagEndAsync();
                if (!disposed) {
                    listener.onQueryInventoryFinished(result, inventory);
                }
            }
        });
    }

    private int queryPurchases(Inventory inventory, String itemType) throws RemoteException, JSONException {
        String continuationToken = null;
        do {
            Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), itemType, continuationToken);
            int response = getResponseCode(owned);
            if (response != RESPONSE_OK) {
                return response;
            }
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            for (int i = 0; i < data.size(); i++) {
                inventory.addPurchase(new Purchase(itemType, data.get(i), signatures.get(i)));
            }
            continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continuationToken));
        return RESPONSE_OK;
    }

    private int querySkuDetails(Inventory inventory, String itemType, List<String> skus)
            throws RemoteException, JSONException {
        for (int start = 0; start < skus.size(); start += SKU_DETAILS_BATCH) {
            Bundle request = new Bundle();
            request.putStringArrayList("ITEM_ID_LIST",
                    new ArrayList<>(skus.subList(start, Math.min(start + SKU_DETAILS_BATCH, skus.size()))));
            Bundle details = service.getSkuDetails(API_VERSION, context.getPackageName(), itemType, request);
            int response = getResponseCode(details);
            if (response != RESPONSE_OK) {
                return response;
            }
            for (String json : details.getStringArrayList("DETAILS_LIST")) {
                inventory.addSkuDetails(new SkuDetails(json));
            }
        }
        return RESPONSE_OK;
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseFinishedListener listener) {
        launchPurchaseFlow(activity, sku, requestCode, listener, "");
    }

    /**
     * Asks the store to sell the SKU; its purchase screen answers through handleActivityResult. An
     * SKU already owned is delivered as that purchase.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   PurchaseFinishedListener listener, String developerPayload) {
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        BillingResult result;
        try {
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku,
                    ITEM_TYPE_INAPP, developerPayload);
            int response = getResponseCode(buyIntentBundle);
            if (response == RESPONSE_OK) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                this.requestCode = requestCode;
                purchaseListener = listener;
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            Purchase owned = response == RESPONSE_ITEM_ALREADY_OWNED ? findOwned(sku) : null;
            if (owned != null) {
                flagEndAsync();
                listener.onPurchaseFinished(new BillingResult(RESPONSE_OK, "Item already owned."), owned);
                return;
            }
            result = new BillingResult(response, "Unable to buy item");
        } catch (IntentSender.SendIntentException e) {
            result = new BillingResult(ERROR_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            result = new BillingResult(ERROR_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        } catch (JSONException e) {
            result = new BillingResult(ERROR_BAD_RESPONSE, "Failed to parse purchase data.");
        }
        purchaseListener = null;
        flagEndAsync();
        listener.onPurchaseFinished(result, null);
    }

    private Purchase findOwned(String sku) throws RemoteException, JSONException {
        Inventory inventory = new Inventory();
        queryPurchases(inventory, ITEM_TYPE_INAPP);
        return inventory.getPurchase(sku);
    }

    /**
     * Takes the store's answer to a purchase started by launchPurchaseFlow; false when the result
     * is not for it.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        PurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        flagEndAsync();
        BillingResult result;
        Purchase purchase = null;
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new BillingResult(ERROR_USER_CANCELLED, "User canceled.");
        } else if (resultCode != Activity.RESULT_OK || data == null) {
            result = new BillingResult(ERROR_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
        } else {
            int response = getResponseCode(data.getExtras());
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            if (response != RESPONSE_OK) {
                result = new BillingResult(response, "Problem purchasing item.");
            } else if (purchaseData == null || signature == null) {
                result = new BillingResult(ERROR_UNKNOWN_PURCHASE_RESPONSE, "The store returned no purchase data.");
            } else {
                try {
                    purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, signature);
                    result = new BillingResult(RESPONSE_OK, "Success");
                } catch (JSONException e) {
                    result = new BillingResult(ERROR_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            }
        }
        listener.onPurchaseFinished(result, purchase);
        return true;
    }

    /** Uses up a bought product so it can be bought again. */
    public void consumeAsync(final Purchase purchase, final ConsumeFinishedListener listener) {
        checkSetupDone("consume");
        flagStartAsync("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                BillingResult result;
                if (!ITEM_TYPE_INAPP.equals(purchase.getItemType())) {
                    result = new BillingResult(ERROR_INVALID_CONSUMPTION,
                            "Items of type '" + purchase.getItemType() + "' can't be consumed.");
                } else {
                    try {
                        int response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
                        result = new BillingResult(response, response == RESPONSE_OK
                                ? "Successful consume of sku " + purchase.getSku()
                                : "Error consuming sku " + purchase.getSku());
                    } catch (RemoteException e) {
                        result = new BillingResult(ERROR_REMOTE_EXCEPTION,
                                "Remote exception while consuming sku " + purchase.getSku());
                    }
                }
                final BillingResult consumeResult = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        flagEndAsync();
                        if (!disposed) {
                            listener.onConsumeFinished(purchase, consumeResult);
                        }
                    }
                });
            }
        }).start();
    }

    /** Ends the asynchronous operation in progress, so that another may start. */
    public void flagEndAsync() {
        asyncOperation = null;
    }

    /** Unbinds the billing service; no listener is called after this. */
    public void dispose() {
        disposed = true;
        setupDone = false;
        purchaseListener = null;
        if (connection != null) {
            try {
                context.unbindService(connection);
            } catch (IllegalArgumentException e) {
                // already unbound
            }
            connection = null;
        }
        service = null;
    }

    private void flagStartAsync(String operation) {
        if (asyncOperation != null) {
            throw new IllegalStateException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
    }

    private void checkSetupDone(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("Billing is not set up. Can't perform operation: " + operation);
        }
    }

    /** A bundle without a code is the store's success. */
    private static int getResponseCode(Bundle bundle) {
        Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
        if (code == null) {
            return RESPONSE_OK;
        } else if (code instanceof Number) {
            return ((Number) code).intValue();
        }
        return ERROR_BAD_RESPONSE;
    }
}
