package com.zalbezo.gp.listener;

/**
 * The result of GameApi.getImToken (the SDK's IM service).
 */
public interface ImCallback {
    /**
     * No token is handed over; only the outcome is reported.
     */
    void onSuccess();

    void onFailure();
}
