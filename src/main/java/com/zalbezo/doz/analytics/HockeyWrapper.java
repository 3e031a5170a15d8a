/*
 * Registers HockeyApp update and crash reporting against a context kept in a static field, and
 * points the Cocos2d-x engine's native crash handler at the HockeyApp files folder. init must run
 * first and with an Activity, because the later calls read mContext and cast it to Activity.
 */
package com.zalbezo.doz.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import net.hockeyapp.android.Constants;
import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.NativeCrashManager;
import net.hockeyapp.android.UpdateManager;

import org.cocos2dx.lib.Cocos2dxHelper;

public class HockeyWrapper {

    private static String APP_ID = "00000000000000000000000000000000";

    /**
     * Null until init gets a non-null context.
     */
    protected static Context mContext = null;

    public static void init(Context context) {
        if (context != null) {
            mContext = context;
            HockeyWrapper.checkForUpdates();
        }
    }

    public static void initNative() {
        Log.d("TEST", "nativeSetUpBreakpadPath: " + Constants.FILES_PATH);
        Cocos2dxHelper.nativeSetUpBreakpadPath(Constants.FILES_PATH + "/");

        NativeCrashManager.handleDumpFiles((Activity) mContext, APP_ID);
    }

    // 检测新版本
    private static void checkForUpdates() {
        UpdateManager.register((Activity) mContext, APP_ID);
    }

    public static void unregisterManagers() {
        UpdateManager.unregister();
    }

    // 检测应用
    public static void checkForCrashes() {
        // Java crash reporting is registered before native dumps are handled.
        CrashManager.register(mContext, APP_ID);
        Log.e("HockeyWrapper", "HockeyWrapper onStartSession");
        initNative();
    }
}
