// SKELETON (coordinator): compile-level placeholder; the owning helper replaces it whole.
package com.zalbezo.gp;

public interface OnPayListener {
    void onClose();
}
