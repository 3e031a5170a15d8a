// SKELETON (coordinator): compile-level placeholder; the owning helper replaces it whole.
package com.zalbezo.gp.floats;

import android.content.Context;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class FloatLayout extends FrameLayout {
    public FloatLayout(Context context, WindowManager.LayoutParams params, WindowManager windowManager) {
        super(context);
    }

    public void setNoDuplicateClickListener(OnFloatClickListener listener) {
    }

    public void onMenuOpened() {
    }

    public void onMenuClosed() {
    }

    public void clearNewMarker() {
    }

    public void destroy() {
    }
}
