// SKELETON (coordinator): compile-level placeholder; the owning helper replaces it whole.
package com.zalbezo.gp.floats;

import android.app.Activity;

public class FloatPositionStore {
    public FloatPositionStore(Activity activity) {
    }

    public boolean isOnRightSide() {
        return false;
    }
}
