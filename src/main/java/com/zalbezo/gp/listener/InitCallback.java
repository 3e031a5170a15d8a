package com.zalbezo.gp.listener;

/**
 * Told which server URL GameApi.loadServerUrl found answering.
 */
public interface InitCallback {
    void onUrlLoaded(String url);
}
