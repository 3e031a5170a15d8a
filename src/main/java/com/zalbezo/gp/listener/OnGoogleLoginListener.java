package com.zalbezo.gp.listener;

/**
 * The result of GameApi.googleLogin: the SDK uid and whether it is new, or the answer or error
 * text.
 */
public interface OnGoogleLoginListener {
    /**
     * isNew arrives as a String, so compare its text rather than expect a boolean.
     */
    void onSuccess(String sdkUid, String isNew);

    void onFailure(String message);
}
