package com.zalbezo.gp.listener;

/**
 * The listener EyouSDK hands to the Google pay helper for the prices it queries.
 */
public interface OnQueryPricesListener {
}
