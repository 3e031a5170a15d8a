package com.zalbezo.gp.listener;

/**
 * The result of GameApi.checkBindPhone: the role's phone is bound, not bound, or the check failed.
 */
public interface ImCheckCallback {
    void onBound();

    void onNotBound();

    /**
     * The check itself failed; this says nothing about whether the phone is bound.
     */
    void onFailed();
}
