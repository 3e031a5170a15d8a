// SKELETON (coordinator): compile-level placeholder; the owning helper replaces it whole.
package com.zalbezo.gp.service;

import android.app.Activity;

public class EyouServiceLauncher {
    public static void startService(Activity activity, String serverId, String roleId, String uid) {
    }

    public static void startServiceWithLevel(Activity activity, String serverId, String roleId, String uid, String level) {
    }
}
