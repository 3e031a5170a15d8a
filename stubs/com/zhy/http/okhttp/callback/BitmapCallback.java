/* Replacement for okhttputils' BitmapCallback (com.zhy.http.okhttp.callback; not served). */
package com.zhy.http.okhttp.callback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Receives a downloaded picture, on the main thread: the decoded bitmap, or the error.
 */
public abstract class BitmapCallback {
    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(Bitmap response, int id);

    /** Decodes the answer's body; runs on the download's thread. */
    public Bitmap parseNetworkResponse(Response response, int id) throws Exception {
        return BitmapFactory.decodeStream(response.body().byteStream());
    }
}
