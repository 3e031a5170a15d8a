package com.zalbezo.gp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * The legacy Login's Facebook store: keeps the player's Facebook ids (the map Login built) in the
 * screen's preferences and uploads the map to the legacy Facebook store address.
 */
public class StoreFacebookInfo {
    private final SharedPreferences preferences;
    private final HashMap<String, String> map;

    public StoreFacebookInfo(Context context, SharedPreferences preferences, HashMap<String, String> map) {
        this.preferences = preferences;
        this.map = map;
    }

    public void storeFacebookInfo() {
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Only the fb_id_ and app_id_ entries are kept locally. The whole map, other keys
            // included, is uploaded.
            if (entry.getKey().startsWith("fb_id_") || entry.getKey().startsWith("app_id_")) {
                editor.putString(entry.getKey(), entry.getValue());
            }
        }
        // commit writes synchronously on the calling thread, before the upload starts.
        editor.commit();
        EyouHttpUtil.post(ZalbeZoUtil.EYOU_FACEBOOK_STORE, map, new EyouCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.d("storeFacebookInfo error " + e);
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtil.d("storeFacebookInfo " + response);
            }
        });
    }
}
