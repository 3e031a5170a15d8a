/* Stand-in for Google Play billing's client helper: Inventory. */
package com.zalbezo.gp.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The purchases the user owns and has not consumed yet, by sku.
 */
public class Inventory {
    private final Map<String, Purchase> purchases;

    Inventory(Map<String, Purchase> purchases) {
        this.purchases = purchases;
    }

    public List<String> getAllOwnedSkus() {
        return new ArrayList<String>(purchases.keySet());
    }
}
