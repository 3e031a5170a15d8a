package com.zalbezo.gp.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.zalbezo.gp.utils.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks the Activity for runtime permissions and hands the answer to a PermissionResultListener.
 * When a permission was refused before, the rationale listener explains first and the request
 * goes on once it calls proceed(). The answer comes back through the Activity's
 * onRequestPermissionsResult, which hands it to {@link #onRequestPermissionsResult}.
 */
public class PermissionHelper {
    /** The requests waiting for the Activity's answer, by request code. */
    private static final Map<Integer, PermissionHelper> waiting = new HashMap<Integer, PermissionHelper>();

    private final Activity activity;
    private int requestCode;
    private String[] permissions = new String[0];
    private PermissionResultListener callback;
    private PermissionRationaleListener rationale;

    private PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public static PermissionHelper with(Activity activity) {
        return new PermissionHelper(activity);
    }

    public PermissionHelper setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /**
     * With no permissions set, request() reports onGranted at once with an empty list.
     */
    public PermissionHelper setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /**
     * Must be set before request(); both answers go only to this listener.
     */
    public PermissionHelper setCallback(PermissionResultListener listener) {
        this.callback = listener;
        return this;
    }

    public PermissionHelper setRationale(PermissionRationaleListener listener) {
        this.rationale = listener;
        return this;
    }

    /**
     * Reports a grant at once when nothing is missing; otherwise asks for the missing permissions,
     * after the rationale when one of them was refused before.
     */
    public void request() {
        final List<String> missing = new ArrayList<String>();
        boolean refusedBefore = false;
        for (String permission : permissions) {
            // Before Android M, permissions are granted at install, so nothing is missing and
            // onGranted comes at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
                // If any one missing permission has a rationale to show, the whole request goes
                // through the rationale first.
                refusedBefore |= activity.shouldShowRequestPermissionRationale(permission);
            }
        }
        if (missing.isEmpty()) {
            // Reported synchronously before request() returns, and it lists every permission that
            // was set, not only the ones checked.
            callback.onGranted(requestCode, Arrays.asList(permissions));
        } else if (rationale != null && refusedBefore) {
            rationale.showRationale(requestCode, new PermissionRequest() {
                @Override
                public void proceed() {
                    ask(missing);
                }
            });
        } else {
            ask(missing);
        }
    }

    private void ask(List<String> missing) {
        LogUtil.d("request permissions " + missing);
        // A second request with the same code replaces the first here, so the first request never
        // gets an answer.
        waiting.put(requestCode, this);
        activity.requestPermissions(missing.toArray(new String[0]), requestCode);
    }

    /**
     * The Activity's answer: all granted goes to onGranted, otherwise the refused ones (none when
     * the request was cancelled) go to onDenied. Answers to requests not made here are ignored.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Removed, so a request code is answered only once and any later answer with it is
        // ignored.
        PermissionHelper helper = waiting.remove(requestCode);
        if (helper == null) {
            return;
        }
        List<String> granted = new ArrayList<String>();
        List<String> denied = new ArrayList<String>();
        for (int i = 0; i < grantResults.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        }
        // grantResults is empty when the request was cancelled, and that must not count as a
        // grant.
        if (denied.isEmpty() && grantResults.length > 0) {
            helper.callback.onGranted(requestCode, granted);
        } else {
            helper.callback.onDenied(requestCode, denied);
        }
    }

    /**
     * True when one of the permissions is refused with "don't ask again": Android no longer asks,
     * so only the settings screen can grant it.
     */
    public static boolean hasAlwaysDeniedPermission(Activity activity, List<String> permissions) {
        // shouldShowRequestPermissionRationale is also false for a permission that was never
        // asked, so this is meaningful only after a denial.
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED
                    && !activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    /** The app's settings screen, opened for a result with the request code. */
    public static PermissionSettings createSettingDialog(Activity activity, int requestCode) {
        return new PermissionSettings(activity, requestCode);
    }
}
