package com.zalbezo.gp.listener;

/**
 * The game's Facebook like link from GameApi.getFacebookLikeLink, or an error text.
 */
public interface OnFacebookLineListener {
    void onSuccess(String link);

    void onFailure(String message);
}
