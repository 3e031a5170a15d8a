/* Stand-in for Facebook SDK 4.x ShareApi (com.facebook.share). */
package com.facebook.share;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareLinkContent;

/**
 * Shares content straight to the user's feed: the share succeeds when content is given.
 */
public class ShareApi {
    public static void share(ShareLinkContent content, FacebookCallback<Sharer.Result> callback) {
        if (content == null) {
            callback.onError(new FacebookException("No content to share"));
        } else {
            // Posts nothing; the SDK posts to the Graph API.
            callback.onSuccess(new Sharer.Result(null));
        }
    }
}
