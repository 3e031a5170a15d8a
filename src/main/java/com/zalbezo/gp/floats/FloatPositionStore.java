package com.zalbezo.gp.floats;

import android.app.Activity;

import com.zalbezo.gp.utils.SpUtil;

/**
 * Keeps the side of the screen the floating button is docked on, in the SDK's stored values, so
 * the button comes back on that side.
 */
public class FloatPositionStore {
    private static final String KEY = "floatright";
    private final Activity activity;

    public FloatPositionStore(Activity activity) {
        this.activity = activity;
    }

    public boolean isOnRightSide() {
        // Left (false) when nothing has been stored yet.
        return (Boolean) SpUtil.get(activity, KEY, false);
    }

    public void setOnRightSide(boolean isRight) {
        // Written each time a drag ends.
        SpUtil.put(activity, KEY, isRight);
    }
}
