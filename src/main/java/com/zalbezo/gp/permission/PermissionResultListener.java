// SKELETON (coordinator): compile-level placeholder; the owning helper replaces it whole.
package com.zalbezo.gp.permission;

import java.util.List;

public interface PermissionResultListener {
    void onGranted(int requestCode, List<String> permissions);

    void onDenied(int requestCode, List<String> permissions);
}
