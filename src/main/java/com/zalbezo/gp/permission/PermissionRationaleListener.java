// SKELETON (coordinator): compile-level placeholder; the owning helper replaces it whole.
package com.zalbezo.gp.permission;

public interface PermissionRationaleListener {
    void showRationale(int requestCode, PermissionRequest request);
}
