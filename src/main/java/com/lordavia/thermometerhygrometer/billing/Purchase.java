package com.lordavia.thermometerhygrometer.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app billing purchase, parsed from the purchase data JSON returned by the billing service.
 */
public class Purchase {
    private final String sku;

    /**
     * Parses jsonPurchaseInfo; its "productId" is the SKU (empty if absent).
     *
     * @throws JSONException if jsonPurchaseInfo is not a JSON object
     */
    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        sku = o.optString("productId");
    }

    public String getSku() {
        return sku;
    }
}
