// SKELETON (coordinator): compile-level placeholder; the owning helper replaces it whole.
package com.zalbezo.gp.core;

import android.content.Context;

public class CoreInitializer {
    private static final CoreInitializer instance = new CoreInitializer();

    public static CoreInitializer getInstance() {
        return instance;
    }

    public void init(Context context) {
    }
}
