// SKELETON (coordinator): compile-level placeholder; the owning helper replaces it whole.
package com.zalbezo.gp.permission;

public class PermissionSettings {
    public void show() {
    }
}
