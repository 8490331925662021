package com.dorvinex.common.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the store lists it; the price is the store's text, in the user's currency.
 */
public class SkuDetails {
    private final String sku;
    private final String price;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject json = new JSONObject(jsonSkuDetails);
        sku = json.optString("productId");
        price = json.optString("price");
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
