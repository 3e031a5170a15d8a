/* Stand-in for Facebook SDK 3.x AppEventsLogger (com.facebook). */
package com.facebook;

import android.content.Context;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

/**
 * Facebook app events (3.x): records each event logged, a purchase as
 * "fb_mobile_purchase|amount|currency".
 */
public class AppEventsLogger {
    /**
     * Events stay in this list; the Facebook SDK sends them to Facebook instead.
     */
    private static final List<String> sEvents = new ArrayList<String>();

    public static synchronized void activateApp(Context context) {
        sEvents.add("fb_mobile_activate_app");
    }

    public static synchronized void deactivateApp(Context context) {
        sEvents.add("fb_mobile_deactivate_app");
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        synchronized (AppEventsLogger.class) {
            sEvents.add(eventName);
        }
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        synchronized (AppEventsLogger.class) {
            sEvents.add("fb_mobile_purchase|" + purchaseAmount.toPlainString() + "|" + currency.getCurrencyCode());
        }
    }

    /** The events logged so far, oldest first. */
    public static synchronized List<String> getLoggedEvents() {
        return new ArrayList<String>(sEvents);
    }
}
