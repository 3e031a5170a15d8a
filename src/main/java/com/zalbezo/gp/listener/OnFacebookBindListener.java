package com.zalbezo.gp.listener;

/**
 * The result of GameApi.facebookBind: uid and whether the account is new, or the answer or error
 * text.
 */
public interface OnFacebookBindListener {
    /**
     * isNew is a String, so compare it as text.
     */
    void onSuccess(String uid, String isNew);

    void onFailure(String message);
}
