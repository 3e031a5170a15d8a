package com.zalbezo.gp.listener;

/**
 * The result of GameApi.getPhoneCode: the token to send back with the code, or the server's message
 * or an error text.
 */
public interface SendCodeCallback {
    /**
     * Keep the token: it goes back to the server with the code the player types.
     */
    void onSuccess(String token);

    void onFailure(String message);
}
