/*
 * Holds a context and a parameter map until upload is called, then form-POSTs the map to the
 * configured base URL plus the Facebook store path; HttpUtil.postForm drops any null values.
 */
package com.zalbezo.gp.utils;

import android.content.Context;

import com.zalbezo.gp.api.GameConfig;

import java.util.Map;

import okhttp3.Call;

/**
 * Uploads a player's Facebook ids (the map GameApi.facebookBind built) to the server's
 * Facebook store; the answer is only logged.
 */
public class MapUploader {
    private final Context context;
    private final Map<String, String> params;

    public MapUploader(Context context, Map<String, String> params) {
        this.context = context;
        this.params = params;
    }

    public void upload() {
        GameConfig config = GameConfig.getInstance(context);
        // The callback runs on the main thread; neither outcome is reported to the caller, only
        // written to the debug log.
        HttpUtil.postForm(config.getBaseUrl() + config.storeFacebookPath, params, new HttpCallback() {
            @Override
            public void onResponse(String response, int id) {
                LogUtil.d("MapUploader " + response);
            }

            @Override
            public void onFailure(Call call, Exception e, int id) {
                LogUtil.d("MapUploader error " + e);
            }
        });
    }
}
