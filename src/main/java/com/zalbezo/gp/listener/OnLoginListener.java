package com.zalbezo.gp.listener;

/**
 * The result of the SDK's login: the SDK uid, or the reason it failed.
 */
public interface OnLoginListener {
    void onLoginSuccessful(String sdkUid);

    /**
     * Only a text reason comes back, because no uid is known when login fails.
     */
    void onLoginFailed(String reason);
}
