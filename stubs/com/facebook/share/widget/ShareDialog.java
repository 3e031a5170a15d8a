/* Stand-in for Facebook SDK 4.x ShareDialog (com.facebook.share.widget). */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

/**
 * Facebook's share dialog: a share succeeds when content is given, and the answer goes to the
 * callback registered with the dialog.
 */
public class ShareDialog {
    private FacebookCallback<Sharer.Result> callback = null;

    public ShareDialog(Activity activity) {
    }

    /** Links can always be shared, through the Facebook app or its web page. */
    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        // Ignores callbackManager; the SDK routes the dialog's answer through it.
        this.callback = callback;
    }

    public void show(ShareLinkContent content) {
        if (callback == null) {
            return;
        }
        if (content == null) {
            callback.onError(new FacebookException("No content to share"));
        } else {
            callback.onSuccess(new Sharer.Result(null));
        }
    }
}
