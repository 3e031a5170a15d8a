package com.zalbezo.gp.utils;

import android.app.Activity;
import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.facebook.AppEventsLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's event tracking for ad attribution (AppsFlyer) and Facebook app events: the start,
 * logins, registrations, checkouts, purchases, push clicks and game progress. It is
 * LanucherMonitor's job under a newer name: the start, logins, registrations and purchases hand on
 * to LanucherMonitor.
 */
public class EventTracker {
    /**
     * EventTracker holds no fields, so any instance behaves the same as another.
     */
    private static EventTracker instance = null;

    public static EventTracker getInstance() {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    /** Starts AppsFlyer tracking. */
    public static void init(Activity activity) {
        // The new LanucherMonitor is not kept. Only its construction matters here.
        new LanucherMonitor(activity);
    }

    public void trackLogin(Context context, String uid, String method) {
        LanucherMonitor.loginTrack(context, uid, method);
    }

    public void trackRegistration(Context context, String uid, String method) {
        LanucherMonitor.registrationTrack(context, uid, method);
    }

    /** The quick register button was pressed. */
    public void trackFastClick(Context context) {
        track(context, "FastRegistration");
    }

    public void trackPushClick(Context context) {
        track(context, "PushClick");
    }

    public void trackCheckout(Context context, String amount, String orderId) {
        // Sent twice: to AppsFlyer with the amount and the order id, and to Facebook as a bare
        // initiated-checkout event without them.
        track(context, "Checkout", "af_price", amount, "af_order_id", orderId);
        AppEventsLogger.newLogger(context).logEvent("fb_mobile_initiated_checkout");
    }

    public void trackPurchase(Context context, String id, String price, String channel) {
        LanucherMonitor.payTrack(context, id, price, channel);
    }

    public void trackLevelAchieved(Context context, String channel, String level, String server, String roleId, String claims) {
        // AppsFlyer receives the level under "af_level". The other values go under these plain
        // keys.
        track(context, "LevelAchieved", "af_level", level, "channel", channel, "server", server,
                "roleid", roleId, "claims", claims);
        AppEventsLogger.newLogger(context).logEvent("fb_mobile_level_achieved");
    }

    public void trackGameTime(Context context, String channel, String coin, String server, String roleId, String times) {
        track(context, "GameTime", "channel", channel, "coin", coin, "server", server, "roleid", roleId,
                "times", times);
    }

    /** Sends an AppsFlyer event with the given name/value pairs. */
    private void track(Context context, String event, String... pairs) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        // Pairs are read two at a time, key then value, so their count must be even. For example
        // ("af_price", "9.99", "af_order_id", "A1") gives {af_price=9.99, af_order_id=A1}.
        for (int i = 0; i < pairs.length; i += 2) {
            // A key given twice keeps its later value.
            eventValue.put(pairs[i], pairs[i + 1]);
        }
        AppsFlyerLib.getInstance().trackEvent(context, event, eventValue);
    }
}
