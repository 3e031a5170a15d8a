/* Stand-in for Google Play billing's client helper: SkuDetails. */
package com.zalbezo.gp.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product of the store's catalogue, as the store's JSON describes it: its sku and its price text
 * in the user's currency.
 */
public class SkuDetails {
    private final String itemType;
    private final String sku;
    private final String price;
    private final String json;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        JSONObject o = new JSONObject(jsonSkuDetails);
        this.itemType = itemType;
        this.json = jsonSkuDetails;
        this.sku = o.optString("productId");
        this.price = o.optString("price");
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return "SkuDetails(type:" + itemType + "):" + json;
    }
}
