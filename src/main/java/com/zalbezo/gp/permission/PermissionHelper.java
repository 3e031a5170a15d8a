// SKELETON (coordinator): compile-level placeholder; the owning helper replaces it whole.
package com.zalbezo.gp.permission;

import android.app.Activity;

import java.util.List;

public class PermissionHelper {
    public static PermissionHelper with(Activity activity) {
        return new PermissionHelper();
    }

    public PermissionHelper setRequestCode(int requestCode) {
        return this;
    }

    public PermissionHelper setPermissions(String... permissions) {
        return this;
    }

    public PermissionHelper setCallback(PermissionResultListener listener) {
        return this;
    }

    public PermissionHelper setRationale(PermissionRationaleListener listener) {
        return this;
    }

    public void request() {
    }

    public static boolean hasAlwaysDeniedPermission(Activity activity, List<String> permissions) {
        return false;
    }

    public static PermissionSettings createSettingDialog(Activity activity, int requestCode) {
        return new PermissionSettings();
    }
}
