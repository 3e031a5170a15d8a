/*
 * Covers the activity's content with a full-size splash picture and removes it from its parent
 * after SHOW_MILLIS.
 */
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;

/**
 * Splash picture laid over the activity at start; it removes itself after a short time.
 */
public class SplashView extends ImageView {
    /**
     * Two seconds.
     */
    private static final long SHOW_MILLIS = 2000;

    public SplashView(Activity activity) {
        super(activity);
        setImageResource(MResource.getIdByName(activity, "drawable", "splash"));
        setScaleType(ScaleType.CENTER_CROP);
        // Added over the existing content, so the picture hides the activity until it is removed.
        activity.addContentView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LogUtil.d("splash shown");
        // Runs on the view's handler after the delay and removes the view through its current
        // parent.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ViewGroup) getParent()).removeView(SplashView.this);
            }
        }, SHOW_MILLIS);
    }

    public static void show(Activity activity) {
        new SplashView(activity);
    }
}
