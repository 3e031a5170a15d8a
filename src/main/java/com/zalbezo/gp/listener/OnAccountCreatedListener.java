package com.zalbezo.gp.listener;

/**
 * The result of GameApi.register: the new uid, or the server's error code or an error text.
 */
public interface OnAccountCreatedListener {
    void onSuccess(String uid);

    /**
     * The server code and the error text share this parameter, so it may not be numeric.
     */
    void onFailure(String code);
}
