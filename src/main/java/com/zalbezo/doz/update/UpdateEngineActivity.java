package com.zalbezo.doz.update;

import android.app.Activity;
import android.os.Bundle;

import com.zalbezo.doz.BaseActivity;

/**
 * The update screen that BaseActivity.initApplication opens after the splash time. It shows the
 * updateengine layout, found in the game's resource class, and reports the update done with
 * result 99, on which BaseActivity starts the game. The game ships no resource update of its own,
 * so there is nothing to download first.
 */
public class UpdateEngineActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(BaseActivity.getApp().getUpdateResourceId("layout.updateengine"));
        // 99 is the result BaseActivity waits for to start the game. It is set before finish() so
        // that it is the result handed back.
        setResult(99);
        finish();
    }
}
