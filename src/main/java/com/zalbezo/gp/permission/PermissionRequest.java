package com.zalbezo.gp.permission;

/**
 * A permission request held back while its rationale shows; proceed() asks Android.
 */
public interface PermissionRequest {
    /**
     * Asks only for the permissions that were missing when request() ran.
     */
    void proceed();
}
