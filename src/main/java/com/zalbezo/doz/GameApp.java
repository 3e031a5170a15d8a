/*
 * Application class that sets up the speech utility with the speechapp_id resource before the
 * parent's onCreate.
 */
package com.zalbezo.doz;

import com.zalbezo.gp.EGameApplication;
import com.iflytek.cloud.SpeechUtility;

public class GameApp extends EGameApplication {
    @Override
    public void onCreate() {
        SpeechUtility.createUtility(this, "appid=" + getString(R.string.speechapp_id));
        super.onCreate();
    }
}
