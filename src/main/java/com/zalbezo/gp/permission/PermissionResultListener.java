package com.zalbezo.gp.permission;

import java.util.List;

/**
 * The answer to a PermissionHelper request: every permission granted, or the refused ones.
 */
public interface PermissionResultListener {
    void onGranted(int requestCode, List<String> permissions);

    /**
     * The list is empty when the request was cancelled.
     */
    void onDenied(int requestCode, List<String> permissions);
}
