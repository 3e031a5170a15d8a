package com.zalbezo.gp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalbezo.gp.utils.LogUtil;

/**
 * The SDK's service for the role in play: EyouServiceLauncher starts it when a role enters the game
 * (EyouSDK.initEyouServiceInfo) with the role's server, role id, user id and, when known, level;
 * EyouSDK.onDestroy and TestActivity stop it. It keeps the latest role it was started with.
 */
public class EYOUService extends Service {
    public static final String EXTRA_SERVER_ID = "serverid";
    public static final String EXTRA_ROLE_ID = "roleid";
    public static final String EXTRA_UID = "uid";
    public static final String EXTRA_LEVEL = "level";

    private String serverId;
    private String roleId;
    private String uid;
    private String level;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start replaces all four values; an extra that is missing becomes null.
        if (intent != null) {
            serverId = intent.getStringExtra(EXTRA_SERVER_ID);
            roleId = intent.getStringExtra(EXTRA_ROLE_ID);
            uid = intent.getStringExtra(EXTRA_UID);
            level = intent.getStringExtra(EXTRA_LEVEL);
            LogUtil.d("EYOUService role " + serverId + "|" + roleId + "|" + uid + "|" + level);
        }
        // The service is not restarted after the process is killed, so the role comes back only
        // when the service is started again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
