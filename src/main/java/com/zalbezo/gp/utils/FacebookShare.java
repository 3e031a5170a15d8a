package com.zalbezo.gp.utils;

import android.app.Activity;
import android.net.Uri;

import com.zalbezo.gp.EyouSDK;
import com.facebook.FacebookCallback;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

/**
 * Shares a web link on Facebook: through Facebook's share dialog when it can show links (its
 * answer comes back through EyouSDK.callbackManager), otherwise straight to the feed.
 */
public class FacebookShare {
    private static FacebookShare instance;
    private Activity activity;

    private FacebookShare(Activity activity) {
        this.activity = activity;
    }

    /** The one sharer, sharing from the activity given last. */
    public static FacebookShare getInstance(Activity activity) {
        if (instance == null) {
            instance = new FacebookShare(activity);
        }
        // Replaced on every call, so the dialog is built on the latest activity rather than the
        // first one given.
        instance.activity = activity;
        return instance;
    }

    public void shareWeb(String url, FacebookCallback<Sharer.Result> callback) {
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url))
                .build();
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareDialog shareDialog = new ShareDialog(activity);
            // The dialog's result reaches the callback only through EyouSDK.callbackManager, so
            // that manager must be fed the activity's results.
            shareDialog.registerCallback(EyouSDK.callbackManager, callback);
            shareDialog.show(content);
        } else {
            // ShareApi shares without showing a dialog. The same callback receives its result.
            ShareApi.share(content, callback);
        }
    }
}
