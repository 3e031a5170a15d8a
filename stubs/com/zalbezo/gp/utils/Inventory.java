/* Stand-in for Google Play billing's client helper: Inventory. */
package com.zalbezo.gp.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The purchases the user owns and has not consumed yet, and the store's details of the skus asked
 * for, by sku.
 */
public class Inventory {
    private final Map<String, Purchase> purchases;
    private final Map<String, SkuDetails> details;

    Inventory(Map<String, Purchase> purchases, Map<String, SkuDetails> details) {
        this.purchases = purchases;
        this.details = details;
    }

    /** The store's details of a sku asked for, or null when the store does not sell it. */
    public SkuDetails getSkuDetails(String sku) {
        return details.get(sku);
    }

    public List<String> getAllOwnedSkus() {
        return new ArrayList<String>(purchases.keySet());
    }
}
