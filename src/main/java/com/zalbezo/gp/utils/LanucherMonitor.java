/*
 * Reports purchase, login, registration and app activation events to AppsFlyer and the Facebook
 * app-events logger. The constructor starts AppsFlyer tracking, while the static methods send
 * events through the shared AppsFlyerLib instance. Each static method builds its own event map and
 * Facebook logger.
 */
package com.zalbezo.gp.utils;

import android.app.Activity;
import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.facebook.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

public class LanucherMonitor {
	/**
	 * Device identifiers are set before startTracking, which starts AppsFlyer on the activity's
	 * application rather than on the activity itself.
	 */
	public LanucherMonitor(Activity activity){
		LogUtil.d("LanucherMonitor=========================");
		AppsFlyerLib.getInstance().setImeiData("IMEI_DATA_HERE");
		AppsFlyerLib.getInstance().setAndroidIdData("ANDROID_ID_DATA_HERE");
		AppsFlyerLib.getInstance().startTracking(activity.getApplication(),"YOUR_APPSFLYER_DEV_KEY");
	}

	/**
	 * Pairs with onPauseTrack: marks the app active for Facebook, then runs the launch event hook.
	 */
	public static void onResumeTrack( Context context){
		AppEventsLogger.activateApp(context);
		LanucherMonitor.lanucherEventTrack(context);
	}
	public static void onPauseTrack(Context context){
		AppEventsLogger.deactivateApp(context);
	}

	public static void lanucherEventTrack(Context activity){
	}
	public static void payTrack(Context activity,String orderId,String price,String tradeName){
		Map<String,Object> eventValue = new HashMap<String,Object>();
        // Price is sent to AppsFlyer as text but must also parse as a decimal below: "9.99" works,
        // while "9,99" or a null price makes BigDecimal throw NumberFormatException.
        eventValue.put("af_revenue", price);
		AppsFlyerLib.getInstance().trackEvent(activity, "Purchase", eventValue);

        AppEventsLogger logger = AppEventsLogger.newLogger(activity);
        logger.logPurchase(new BigDecimal(String.valueOf(price)), Currency.getInstance(ZalbeZoUtil.CURRENCY_CODE));
    }

	public static void loginTrack(Context activity,String uid,String loginWrod){
		Map<String,Object> eventValue = new HashMap<String,Object>();
		// The login map is sent empty, so uid and loginWrod reach neither service.
		AppsFlyerLib.getInstance().trackEvent(activity, "Login", eventValue);

        AppEventsLogger logger = AppEventsLogger.newLogger(activity);
        // Each login logs two Facebook events: a custom one named "name" and the standard
        // completed-login event.
        logger.logEvent("name");
        logger.logEvent("fb_mobile_complete_login");
	}

	public static void registrationTrack(Context activity,String uid,String registrationType){
		Map<String,Object> eventValue = new HashMap<String,Object>();
		// The registration map is also sent empty, so registrationType is not reported.
		AppsFlyerLib.getInstance().trackEvent(activity, "Registration", eventValue);

        AppEventsLogger logger = AppEventsLogger.newLogger(activity);
        logger.logEvent("fb_mobile_complete_registration");
	}

	public static void eventTrack(Context activity,String lev,String eventValue){
	}
}
