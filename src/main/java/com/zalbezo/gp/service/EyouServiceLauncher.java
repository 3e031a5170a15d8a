/*
 * Both start methods build one Intent through roleIntent and differ only in the level extra; every
 * call starts the service again with the role it is given.
 */
package com.zalbezo.gp.service;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts EYOUService for the role that entered the game, with its level when the game gives one.
 */
public class EyouServiceLauncher {
    /**
     * Sends no level, so EYOUService's getStringExtra returns null for it and the level the
     * service held is replaced by null.
     */
    public static void startService(Activity activity, String serverId, String roleId, String uid) {
        activity.startService(roleIntent(activity, serverId, roleId, uid));
    }

    public static void startServiceWithLevel(Activity activity, String serverId, String roleId, String uid, String level) {
        activity.startService(roleIntent(activity, serverId, roleId, uid).putExtra(EYOUService.EXTRA_LEVEL, level));
    }

    private static Intent roleIntent(Activity activity, String serverId, String roleId, String uid) {
        return new Intent(activity, EYOUService.class)
                .putExtra(EYOUService.EXTRA_SERVER_ID, serverId)
                .putExtra(EYOUService.EXTRA_ROLE_ID, roleId)
                .putExtra(EYOUService.EXTRA_UID, uid);
    }
}
