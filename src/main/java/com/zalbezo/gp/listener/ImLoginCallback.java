package com.zalbezo.gp.listener;

/**
 * The IM login data from GameApi.getUserPayData: account, token and the customer-service id to chat
 * with.
 */
public interface ImLoginCallback {
    void onSuccess(String account, String token, String cusId);

    void onFailure();
}
