package com.zalbezo.gp.utils;

import android.os.SystemClock;

/**
 * Drops a repeated click: a click counts as too fast when the same target (a view id, or no id at
 * all) was clicked less than INTERVAL ms before. Every form below is this one guard.
 */
public class ClickGuard {
    private static final long INTERVAL = 500;
    private static final int NO_ID = Integer.MIN_VALUE;
    /**
     * Starts one INTERVAL back so the very first click is never fast, even while elapsedRealtime
     * is still below INTERVAL.
     */
    private static long lastClickTime = -INTERVAL;
    private static int lastClickId = NO_ID;

    public static synchronized boolean isFastClick(int id) {
        long now = SystemClock.elapsedRealtime();
        boolean fast = id == lastClickId && now - lastClickTime < INTERVAL;
        // Every click, fast or not, restarts the window. Clicks 300 ms apart keep counting as fast
        // for as long as they go on.
        lastClickTime = now;
        lastClickId = id;
        return fast;
    }

    public static boolean isFastClick() {
        return isFastClick(NO_ID);
    }

    public static boolean isFastDoubleClick(int id) {
        return isFastClick(id);
    }

    public static boolean isDoubleClick() {
        return isFastClick(NO_ID);
    }

    public static boolean isRepeatClick(int id) {
        return isFastClick(id);
    }
}
