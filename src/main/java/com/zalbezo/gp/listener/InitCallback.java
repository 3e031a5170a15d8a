package com.zalbezo.gp.listener;

/**
 * Told which server URL GameApi.loadServerUrl found answering, or that none answered.
 */
public interface InitCallback {
    /**
     * The answering server, which becomes GameConfig's base URL.
     */
    void onUrlLoaded(String url);

    void onFailure();
}
