package com.zalbezo.gp.listener;

/**
 * The listener EyouSDK hands to the Google pay helper for its pay results.
 */
public interface OnGooglePayListener {
}
