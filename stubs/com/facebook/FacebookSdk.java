/* Stand-in for Facebook SDK 4.x FacebookSdk (com.facebook). */
package com.facebook;

import android.content.Context;

/**
 * Facebook SDK start-up; the stand-in has nothing to set up but the flag.
 */
public class FacebookSdk {
    private static boolean sInitialized = false;

    public static synchronized void sdkInitialize(Context context) {
        sInitialized = true;
    }

    public static synchronized boolean isInitialized() {
        return sInitialized;
    }
}
