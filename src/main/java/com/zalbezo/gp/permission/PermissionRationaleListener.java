package com.zalbezo.gp.permission;

/**
 * Explains why permissions refused before are needed, then goes on with the request.
 */
public interface PermissionRationaleListener {
    /**
     * If request.proceed() is never called, the request is dropped and neither onGranted nor
     * onDenied is called.
     */
    void showRationale(int requestCode, PermissionRequest request);
}
