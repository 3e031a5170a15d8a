// SKELETON (coordinator): compile-level placeholder; the owning helper replaces it whole.
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.content.Intent;

public class AuthResultHandler {
    public AuthResultHandler(Activity activity) {
    }

    public static void handle(Activity activity, String serverId, String roleId, String userId, String token, String extra) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static void onCanceled() {
    }
}
