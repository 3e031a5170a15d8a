package com.zalbezo.gp.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * The app's page in the system settings, where permissions refused with "don't ask again" can
 * still be granted.
 */
public class PermissionSettings {
    private final Activity activity;
    private final int requestCode;

    PermissionSettings(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    /** Opens the settings page for a result with the request code. */
    public void show() {
        // This action needs a "package:" Uri naming the app. Recheck the permissions when the
        // request code comes back.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, requestCode);
    }
}
