package com.zalbezo.gp.listener;

/**
 * The result of GameApi.changePassword: the server code, or the server's message or an error text.
 */
public interface OnPwdEditListener {
    /**
     * Success still carries the server code as text.
     */
    void onSuccess(String code);

    void onFailure(String message);
}
