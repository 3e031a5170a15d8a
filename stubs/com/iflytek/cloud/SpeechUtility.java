/* Stand-in for the iFlytek speech SDK's SpeechUtility (com.iflytek.cloud). */
package com.iflytek.cloud;

import android.content.Context;

/**
 * The speech service's start-up: keeps the parameters it was created with (e.g. "appid=...").
 */
public class SpeechUtility {
    private static SpeechUtility sUtility = null;
    private final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        sUtility = new SpeechUtility(params);
        return sUtility;
    }

    /** The created utility, or null. */
    public static synchronized SpeechUtility getUtility() {
        return sUtility;
    }

    public String getParams() {
        return params;
    }
}
