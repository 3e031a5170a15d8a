package com.zalbezo.gp.listener;

/**
 * The result of GameApi.bindPhone: the server code on success, or the code and message on failure.
 */
public interface OnBindPhoneListener {
    void onSuccess(String code);

    void onFailure(String code, String message);
}
