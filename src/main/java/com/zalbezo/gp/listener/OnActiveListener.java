package com.zalbezo.gp.listener;

/**
 * The role's switches from GameApi.getActiveInfo: Facebook entry, extra payments, Facebook events
 * done, rating.
 */
public interface OnActiveListener {
    void onSuccess(boolean isFbShow, boolean isMorePayShow, boolean isFbEffectShow, boolean isEvalShow);
}
