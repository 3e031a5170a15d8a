package com.zalbezo.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zalbezo.gp.api.GameConfig;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;

/**
 * The SDK's own customer-service screen (layout dialog_im): the IM service's chat page in a
 * WebView, opened with the token GameApi.getImToken got for the role. A file the page asks for
 * (a screenshot for the service) is picked by another app for a result; EyouSDK.onActivityResult
 * hands OK results to onActivityResult and cancelled ones to onCanceled, and both go back to the
 * page.
 */
public class AuthResultHandler {
    /** The request code of the file pick started for the chat page. */
    public static final int REQUEST_FILE = 2001;

    /** The page's file request waiting for the picked file; null when none is open. */
    private static ValueCallback<Uri[]> filePathCallback;

    /**
     * EyouSDK makes a handler, for its Activity, for every result; the waiting file request is
     * held statically, so the handler needs nothing of its own.
     */
    public AuthResultHandler(Activity activity) {
    }

    /**
     * Opens the chat page for the role. extra is passed empty by GameApi and is not sent.
     */
    public static void handle(final Activity activity, String serverId, String roleId, String userId, String token, String extra) {
        // appendQueryParameter encodes each value, so the ids and the token may hold reserved
        // characters.
        String url = Uri.parse(GameConfig.getInstance(activity).imUrl).buildUpon()
                .appendQueryParameter("gameid", GameConfig.getInstance(activity).gameId)
                .appendQueryParameter("serverid", serverId)
                .appendQueryParameter("roleid", roleId)
                .appendQueryParameter("userid", userId)
                .appendQueryParameter("token", token)
                .build().toString();
        LogUtil.d("im url:" + url);

        final Dialog dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "Dialog_Fullscreen"));
        dialog.getWindow().getAttributes().windowAnimations = MResource.getIdByName(activity, "style", "dialogAnim");
        // Must come before setContentView, because Android refuses window features once content is
        // set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_im"));
        final ProgressBar progressBar = (ProgressBar) dialog.findViewById(MResource.getIdByName(activity, "id", "web_progress"));
        WebView webView = (WebView) dialog.findViewById(MResource.getIdByName(activity, "id", "web_molpay"));
        dialog.findViewById(MResource.getIdByName(activity, "id", "btn_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // Only one file request waits at a time; a new one replaces the callback held
                // here.
                filePathCallback = callback;
                activity.startActivityForResult(params.createIntent(), REQUEST_FILE);
                // Returning true takes the request on. The callback must then get exactly one
                // value, through onActivityResult or onCanceled, or the page cannot ask again.
                return true;
            }
        });
        webView.loadUrl(url);
        dialog.show();
    }

    /**
     * Called for every OK result; only the file pick's result is taken, and handed to the page.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_FILE && filePathCallback != null) {
            // A pick with no data gives the page null, the same as a cancel. Only one file is
            // passed, taken from data.getData().
            Uri uri = data == null ? null : data.getData();
            filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
            // Cleared so a later result with the same code cannot reach a request that was already
            // answered.
            filePathCallback = null;
        }
    }

    /**
     * Called for every cancelled result: a waiting file request gets no file, so the page can ask
     * again.
     */
    public static void onCanceled() {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }
}
