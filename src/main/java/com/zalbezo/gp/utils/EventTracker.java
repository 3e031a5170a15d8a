// SKELETON (coordinator): compile-level placeholder; the owning helper replaces it whole.
package com.zalbezo.gp.utils;

import android.app.Activity;
import android.content.Context;

public class EventTracker {
    private static final EventTracker instance = new EventTracker();

    public static EventTracker getInstance() {
        return instance;
    }

    public static void init(Activity activity) {
    }

    public void trackPushClick(Activity activity) {
    }

    public void trackCheckout(Activity activity, String amount, String orderId) {
    }

    public void trackPurchase(Activity activity, String userId, String amount, String channel) {
    }

    public void trackFastClick(Activity activity) {
    }

    public void trackRegistration(Activity activity, String uid, String method) {
    }

    public void trackLevelAchieved(Context context, String channel, String level, String server, String roleId, String claims) {
    }

    public void trackGameTime(Context context, String channel, String coin, String server, String roleId, String times) {
    }
}
