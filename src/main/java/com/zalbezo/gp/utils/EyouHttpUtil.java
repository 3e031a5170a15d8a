/*
 * Adapts HttpUtil calls to the legacy EyouCallBack interface: each method passes its request
 * straight to HttpUtil with a wrapper that forwards a success to onResponse and a failure to
 * onError, with the same call, exception and id.
 */
package com.zalbezo.gp.utils;

import java.util.Map;

import okhttp3.Call;

/**
 * The legacy screens' HTTP calls: HttpUtil's client and threading, answers to an EyouCallBack.
 */
public class EyouHttpUtil {

    public static void get(String url, EyouCallBack callback) {
        HttpUtil.get(url, forward(callback));
    }

    public static void post(String url, Map<String, String> params, EyouCallBack callback) {
        HttpUtil.postForm(url, params, forward(callback));
    }

    public static void post(String url, EyouCallBack callback) {
        HttpUtil.post(url, forward(callback));
    }

    /**
     * HttpUtil already posts its answers to the main looper, so the EyouCallBack methods run on
     * the main thread too.
     */
    private static HttpCallback forward(final EyouCallBack callback) {
        return new HttpCallback() {
            @Override
            public void onResponse(String response, int id) {
                callback.onResponse(response, id);
            }

            @Override
            public void onFailure(Call call, Exception e, int id) {
                callback.onError(call, e, id);
            }
        };
    }
}
