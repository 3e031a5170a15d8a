package com.zalbezo.gp.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Times as the SDK stores them ("yyyy-MM-dd HH:mm", e.g. the pay lock time) and the difference
 * between two of them in minutes.
 */
public class TimeUtil {
    private static final String FORMAT = "yyyy-MM-dd HH:mm";
    private static TimeUtil instance;

    public static synchronized TimeUtil getInstance() {
        if (instance == null) {
            instance = new TimeUtil();
        }
        return instance;
    }

    public String getCurrentTime() {
        // A new SimpleDateFormat on each call, since one instance is not thread-safe. Times use
        // the device's default time zone.
        return new SimpleDateFormat(FORMAT).format(new Date());
    }

    /**
     * Minutes from start to end as a numeric string; "0" when either time cannot be read.
     */
    public String getTimeDiff(String start, String end) {
        SimpleDateFormat format = new SimpleDateFormat(FORMAT);
        try {
            long millis = format.parse(end).getTime() - format.parse(start).getTime();
            // Whole minutes, truncated toward zero. The result is negative when end is before
            // start: from 10:30 to 10:05 gives "-25".
            return String.valueOf(millis / 60000);
        } catch (ParseException e) {
            LogUtil.e("getTimeDiff " + e);
            return "0";
        }
    }
}
