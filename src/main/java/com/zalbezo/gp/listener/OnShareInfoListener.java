package com.zalbezo.gp.listener;

/**
 * The share button's data from GameApi.getShareInfo (picture, text, link, app link), or an error
 * text.
 */
public interface OnShareInfoListener {
    /**
     * Four texts in the order picture, text, link, app link; callers depend on this order.
     */
    void onSuccess(String sharePic, String content, String url, String appUrl);

    void onFailure(String message);
}
