package com.zalbezo.gp.push;

import android.content.Context;

/**
 * Holds the application context for SDK code that runs without an Activity at hand; set once at
 * process start by EGameApplication.
 */
public class FcmPush {
    /**
     * Null until EGameApplication sets it. It holds the application context, so keeping it static
     * does not hold an Activity.
     */
    public static Context context;
}
