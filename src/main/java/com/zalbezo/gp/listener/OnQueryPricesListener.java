package com.zalbezo.gp.listener;

import java.util.Map;

/**
 * The listener EyouSDK hands to the Google pay helper for the prices it queries: the store's price
 * text by sku (skus the store does not sell are left out), or the store's failure.
 */
public interface OnQueryPricesListener {
    /**
     * Skus the store does not sell are absent, so a lookup can return null.
     */
    void onSuccess(Map<String, String> prices);

    void onFailure(String message);
}
