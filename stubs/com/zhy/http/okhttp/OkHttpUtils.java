/* Replacement for okhttputils' OkHttpUtils (com.zhy.http.okhttp; not served), over okhttp3. */
package com.zhy.http.okhttp;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.BitmapCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * HTTP requests built fluently and run by okhttp3; answers reach the callback on the main thread.
 * An answer without a 2xx code is an error.
 */
public class OkHttpUtils {
    private static final OkHttpClient sClient = new OkHttpClient();

    public static GetBuilder get() {
        return new GetBuilder();
    }

    /** The client that runs the requests, so a run can wait for its calls. */
    public static OkHttpClient getOkHttpClient() {
        return sClient;
    }

    /** A GET request being built. */
    public static class GetBuilder {
        private String url;

        public GetBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestCall build() {
            return new RequestCall(new Request.Builder().url(url).get().build());
        }
    }

    /** A built request, ready to run. */
    public static class RequestCall {
        private final Request request;

        RequestCall(Request request) {
            this.request = request;
        }

        public void execute(final BitmapCallback callback) {
            // The id handed to the callback is always 0 in this stub, while the library passes the
            // id set on its request builder.
            final int id = 0;
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            sClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(call, e, id);
                        }
                    });
                }

                @Override
                public void onResponse(final Call call, Response response) {
                    try {
                        if (!response.isSuccessful()) {
                            throw new IOException("request failed, response's code is : " + response.code());
                        }
                        final Bitmap bitmap = callback.parseNetworkResponse(response, id);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(bitmap, id);
                            }
                        });
                    } catch (final Exception e) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(call, e, id);
                            }
                        });
                    } finally {
                        response.close();
                    }
                }
            });
        }
    }
}
