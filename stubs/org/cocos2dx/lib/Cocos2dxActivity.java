/* Stand-in for the Cocos2d-x engine's Cocos2dxActivity (org.cocos2dx.lib). */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * The engine's Activity. The GL view is not drawn here: GL-thread work runs on the UI thread, and
 * the last created engine activity is the static context the engine hands out.
 */
public class Cocos2dxActivity extends Activity {
    private static Cocos2dxActivity sContext = null;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
    }

    /**
     * Starts the engine's view; the stand-in has none, so the Activity's own content stays.
     */
    public void init() {
    }

    public void runOnGLThread(Runnable runnable) {
        // The engine queues this on its GL thread instead.
        runOnUiThread(runnable);
    }
}
