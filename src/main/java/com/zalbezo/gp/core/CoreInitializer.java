package com.zalbezo.gp.core;

import android.content.Context;

import com.zalbezo.gp.api.GameConfig;
import com.zalbezo.gp.push.FcmPush;
import com.zalbezo.gp.utils.LogUtil;

/**
 * Start-up of the SDK's core, run when EyouSDK is created: keeps the application context for SDK
 * code without an Activity (when the app's Application did not) and reads the SDK's settings
 * before the first request needs them.
 */
public class CoreInitializer {
    private static final CoreInitializer instance = new CoreInitializer();

    public static CoreInitializer getInstance() {
        return instance;
    }

    public void init(Context context) {
        // A context set earlier, such as EGameApplication's, is kept.
        if (FcmPush.context == null) {
            FcmPush.context = context.getApplicationContext();
        }
        // Reads the meta-data now, so the settings and server list are ready for the first
        // request.
        GameConfig config = GameConfig.getInstance(context);
        LogUtil.d("CoreInitializer game " + config.gameId + " servers " + config.getUrlList());
    }
}
