/* Stand-in for Google Play billing's client helper: Purchase. */
package com.zalbezo.gp.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Google Play purchase, as the store's signed JSON describes it.
 */
public class Purchase {
    private final String itemType;
    private final String originalJson;
    private final String signature;
    private final String orderId;
    private final String sku;
    private final int purchaseState;
    private final String developerPayload;

    /**
     * Only orderId, productId, purchaseState and developerPayload are read here; unlike the
     * billing helper's Purchase, this stub keeps no package name, purchase time or purchase token.
     */
    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.orderId = json.optString("orderId");
        this.sku = json.optString("productId");
        this.purchaseState = json.optInt("purchaseState");
        this.developerPayload = json.optString("developerPayload");
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    /** 0 purchased, 1 cancelled, 2 refunded. */
    public int getPurchaseState() {
        return purchaseState;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "Purchase(type:" + itemType + "):" + originalJson;
    }
}
