package com.zalbezo.gp;

import android.app.Application;

import com.zalbezo.gp.push.FcmPush;

/**
 * The SDK's application: keeps the application context for SDK code that has no Activity.
 */
public class EGameApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // CoreInitializer sets this only while it is still null, so this value is kept.
        FcmPush.context = getApplicationContext();
    }
}
