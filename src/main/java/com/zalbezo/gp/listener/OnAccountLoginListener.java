package com.zalbezo.gp.listener;

/**
 * The result of GameApi.nativeLogin: the uid, or the server's error code or an error text.
 */
public interface OnAccountLoginListener {
    void onSuccess(String uid);

    /**
     * The server code and the error text share this parameter, so it may not be numeric.
     */
    void onFailure(String code);
}
