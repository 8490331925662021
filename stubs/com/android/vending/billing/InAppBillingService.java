// Stand-in for the Play Store's billing service (the store cannot be had here): it sells nothing, so no
// purchase flow starts and nothing is owned until a test's own call adds a purchase; products are listed
// with their prices only when a test's own call puts them on the shelf.
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class InAppBillingService extends Service {
    private static final int RESULT_OK = 0;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_UNAVAILABLE = 4;
    private static final int RESULT_DEVELOPER_ERROR = 5;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    /** Owned purchases on this device, for every app. */
    private static final List<Owned> OWNED = new ArrayList<>();

    /** Products listed by getSkuDetails, as the store's JSON: a test's own call adds them. */
    private static final List<JSONObject> LISTED = new ArrayList<>();

    /** Lists a product of itemType at a price text (such as "$2.49"); it still cannot be bought. */
    public static void addProduct(String itemType, String productId, String price) throws JSONException {
        synchronized (LISTED) {
            LISTED.add(new JSONObject().put("type", itemType).put("productId", productId).put("price", price));
        }
    }

    /** Empties the shelf and the owned purchases: a test's own call, between tests. */
    public static void reset() {
        synchronized (LISTED) {
            LISTED.clear();
        }
        synchronized (OWNED) {
            OWNED.clear();
        }
    }

    private static final class Owned {
        final String type;
        final String data;
        final String signature;
        final JSONObject json;

        Owned(String type, String data, String signature) throws JSONException {
            this.type = type;
            this.data = data;
            this.signature = signature;
            this.json = new JSONObject(data);
        }
    }

    /**
     * Adds an owned purchase: a test's own call, never the app's. purchaseData is the store's JSON
     * (packageName, productId, purchaseToken...), signature its signature as the app checks it.
     */
    public static void addPurchase(String itemType, String purchaseData, String signature) throws JSONException {
        synchronized (OWNED) {
            OWNED.add(new Owned(itemType, purchaseData, signature));
        }
    }

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type))
                    ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle result = new Bundle();
            if (skusBundle == null || !skusBundle.containsKey("ITEM_ID_LIST")) {
                result.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
                return result;
            }
            ArrayList<String> details = new ArrayList<>();
            List<String> wanted = skusBundle.getStringArrayList("ITEM_ID_LIST");
            synchronized (LISTED) {
                for (JSONObject product : LISTED) {
                    if (product.optString("type").equals(type) && wanted.contains(product.optString("productId"))) {
                        details.add(product.toString());
                    }
                }
            }
            result.putInt("RESPONSE_CODE", RESULT_OK);
            result.putStringArrayList("DETAILS_LIST", details);
            return result;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", find(packageName, type, "productId", sku) != null
                    ? RESULT_ITEM_ALREADY_OWNED : RESULT_ITEM_UNAVAILABLE);
            return result;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> skus = new ArrayList<>();
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            synchronized (OWNED) {
                for (Owned owned : OWNED) {
                    if (owned.type.equals(type) && packageName.equals(owned.json.optString("packageName"))) {
                        skus.add(owned.json.optString("productId"));
                        data.add(owned.data);
                        signatures.add(owned.signature);
                    }
                }
            }
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", RESULT_OK);
            result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return result;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (OWNED) {
                Owned owned = find(packageName, "inapp", "purchaseToken", purchaseToken);
                if (owned == null) {
                    return RESULT_ITEM_NOT_OWNED;
                }
                OWNED.remove(owned);
                return RESULT_OK;
            }
        }
    };

    private static Owned find(String packageName, String type, String field, String value) {
        synchronized (OWNED) {
            for (Owned owned : OWNED) {
                if (owned.type.equals(type) && packageName.equals(owned.json.optString("packageName"))
                        && value != null && value.equals(owned.json.optString(field))) {
                    return owned;
                }
            }
        }
        return null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
