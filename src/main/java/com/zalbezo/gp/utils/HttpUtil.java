/*
 * Sends GET and form-POST requests through the one shared CLIENT and hands each outcome to an
 * HttpCallback. Every public method builds a Request and passes it to send, which enqueues it so
 * OkHttp runs it off the calling thread; the body is read there, then the result is posted to the
 * main looper. The id passed to the callback is always 0.
 */
package com.zalbezo.gp.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The SDK's HTTP calls over one OkHttpClient. Calls run in the background and their answers are
 * delivered on the main thread; a non-2xx status is delivered as a failure.
 */
public class HttpUtil {
    static final OkHttpClient CLIENT = new OkHttpClient();

    public static void get(String url, HttpCallback callback) {
        send(new Request.Builder().url(url).build(), callback);
    }

    /** A POST with an empty form. */
    public static void post(String url, HttpCallback callback) {
        postForm(url, null, callback);
    }

    /** A form POST of the parameters; null values are left out. */
    public static void postForm(String url, Map<String, String> params, HttpCallback callback) {
        // With null params, or only null values, the form is empty and the POST still goes out
        // with an empty body.
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    form.add(entry.getKey(), entry.getValue());
                }
            }
        }
        send(new Request.Builder().url(url).post(form.build()).build(), callback);
    }

    /** The same form POST as postForm. */
    public static void request(String url, Map<String, String> params, HttpCallback callback) {
        postForm(url, params, callback);
    }

    private static void send(Request request, final HttpCallback callback) {
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                onMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(call, e, 0);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) {
                final String body;
                try {
                    // Reading here, on OkHttp's thread, keeps the blocking string() off the main
                    // thread; a read error is reported like a network failure.
                    body = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                } finally {
                    // Closing in finally frees the connection on both paths, and code() stays
                    // readable afterwards.
                    response.close();
                }
                final int code = response.code();
                onMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // For example a 404 reaches onFailure as IOException "HTTP 404" and its
                        // body is dropped.
                        if (code >= 200 && code < 300) {
                            callback.onResponse(body, 0);
                        } else {
                            callback.onFailure(call, new IOException("HTTP " + code), 0);
                        }
                    }
                });
            }
        });
    }

    private static void onMainThread(Runnable runnable) {
        // A Handler is created for each post; only its main looper matters.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
