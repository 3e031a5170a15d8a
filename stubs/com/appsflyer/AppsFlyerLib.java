/* Stand-in for the AppsFlyer SDK's AppsFlyerLib (com.appsflyer). */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Ad attribution: records the tracking start and each event, and gives this install a stable
 * AppsFlyer id kept in SharedPreferences.
 */
public class AppsFlyerLib {
    /** One tracked event. */
    public static class Event {
        public final String name;
        public final Map<String, Object> values;

        Event(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }
    }

    private static final AppsFlyerLib sInstance = new AppsFlyerLib();
    private final List<Event> events = new ArrayList<Event>();
    private String imei;
    private String androidId;
    private String devKey;

    public static AppsFlyerLib getInstance() {
        return sInstance;
    }

    public synchronized void setImeiData(String imei) {
        this.imei = imei;
    }

    public synchronized void setAndroidIdData(String androidId) {
        this.androidId = androidId;
    }

    /**
     * This only keeps the key; the AppsFlyer SDK also starts tracking sessions and reports the
     * install.
     */
    public synchronized void startTracking(Application application, String devKey) {
        this.devKey = devKey;
    }

    /** The dev key tracking was started with, or null. */
    public synchronized String getDevKey() {
        return devKey;
    }

    public synchronized void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        events.add(new Event(eventName, new HashMap<String, Object>(eventValues)));
    }

    /** The events tracked so far, oldest first. */
    public synchronized List<Event> getTrackedEvents() {
        return new ArrayList<Event>(events);
    }

    public synchronized String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
        String uid = prefs.getString("AF_INSTALLATION", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + (new Random().nextLong() & Long.MAX_VALUE);
            prefs.edit().putString("AF_INSTALLATION", uid).commit();
        }
        return uid;
    }
}
