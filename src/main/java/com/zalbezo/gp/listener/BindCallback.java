package com.zalbezo.gp.listener;

/**
 * The result of GameApi.bindAccount: the status on success, the server code ("401": name taken) or
 * an error text on failure.
 */
public interface BindCallback {
    void onSuccess(String status);

    /**
     * The server code and the error text share this parameter, so it may not be numeric.
     */
    void onFailure(String code);
}
