/* Stand-in for Facebook SDK 3.x UiLifecycleHelper (com.facebook). */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Follows an Activity's life for the 3.x session: hands activity results to the active session and
 * tells its own callback of the state the result leads to.
 */
public class UiLifecycleHelper {
    private final Activity activity;
    private final Session.StatusCallback callback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Session session = Session.getActiveSession();
        if (session != null && session.onActivityResult(activity, requestCode, resultCode, data)
                && callback != null) {
            callback.call(session, session.getState(), null);
        }
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /**
     * Saves nothing; the SDK's helper keeps the session in the bundle here.
     */
    public void onSaveInstanceState(Bundle outState) {
    }
}
