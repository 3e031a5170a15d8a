package com.zalbezo.gp.listener;

/**
 * The listener EyouSDK hands to the Google pay helper for its pay results: the game's order id of a
 * payment delivered by the server, or of a purchase that failed.
 */
public interface OnGooglePayListener {
    void onSuccess(String cpOrderId);

    /**
     * Carries the game's order id even on failure, so the game can tell which payment failed.
     */
    void onFailure(String cpOrderId);
}
