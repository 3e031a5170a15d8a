/* Stand-in for Facebook SDK 4.x AppEventsLogger (com.facebook.appevents). */
package com.facebook.appevents;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Facebook app events: records each event logged.
 */
public class AppEventsLogger {
    /**
     * Kept here only; the SDK sends them to Facebook.
     */
    private static final List<String> sEvents = new ArrayList<String>();

    public static synchronized void activateApp(Context context) {
        sEvents.add("fb_mobile_activate_app");
    }

    /** The events logged so far, oldest first. */
    public static synchronized List<String> getLoggedEvents() {
        return new ArrayList<String>(sEvents);
    }
}
