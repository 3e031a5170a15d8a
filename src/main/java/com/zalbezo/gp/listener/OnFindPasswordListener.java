package com.zalbezo.gp.listener;

/**
 * The result of GameApi.findPassword: success, or the server's error code or an error text.
 */
public interface OnFindPasswordListener {
    void onSuccess();

    /**
     * Holds either a server error code or an error text, so check which one it is before parsing
     * it.
     */
    void onFailure(String code);
}
