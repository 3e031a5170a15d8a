package com.zalbezo.gp.listener;

/**
 * The result of GameApi.checkUpdate: onSuccess when an update prompt was shown, onFailure when the
 * server reports none.
 */
public interface ActionCallback {
    void onSuccess();

    void onFailure();
}
