/*
 * Holds two broadcast receivers. ConnectionReceiver passes the active network type to the engine,
 * or -1 when it is down. AlarmReceiver acts on a type extra: EXIT_GAME schedules one alarm per
 * alarmMap entry, each firing a NOTIFICATION broadcast that returns here with its show type;
 * START_GAME cancels them and clears the shown notification; and NOTIFICATION shows that entry's
 * text unless the game is flagged as started. The static alarmMap, which keeps each scheduled
 * PendingIntent, and isGameStart are shared by these paths and live only as long as the process.
 */
package com.zalbezo.doz.push;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.zalbezo.doz.AppActivity;
import com.zalbezo.doz.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class Receivers {

    public static class ConnectionReceiver extends BroadcastReceiver {

        public static final String TAG = "StormFantasy ConnectionReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // With no active network getActiveNetworkInfo returns null and the engine is told
            // nothing.
            if (networkInfo != null) {
                // Skips the native call while no Cocos2d-x activity context is set.
                if (Cocos2dxActivity.getContext() == null) {
                    return;
                }
                Log.d(TAG, networkInfo.getTypeName() + " State = " + networkInfo.getState() + " is " + networkInfo.isConnected() + " " + networkInfo.getType());
                if (networkInfo.isConnected()) {
                    // The value is a ConnectivityManager type, for example TYPE_MOBILE 0 or
                    // TYPE_WIFI 1.
                    Cocos2dxHelper.notifyNetworkType(networkInfo.getType());
                } else {
                    // -1: no network
                    Cocos2dxHelper.notifyNetworkType(-1);
                }
            }
        }

    }

    public static class AlarmReceiver extends BroadcastReceiver {

        public static final String TAG = "AlarmReceiver";

        /**
         * Action set on every broadcast that startAlarm schedules.
         */
        public static final String ALARM_ACTION = "com.yeahworld.storm.AlarmReceiver";
        /**
         * ALARM_EXTRA picks the onReceive case; SHOW_TYPE carries the alarmMap key of the reminder
         * to show.
         */
        public static final String ALARM_EXTRA = "alarm_extra";
        public static final String SHOW_TYPE = "show_type";

        /**
         * Values of ALARM_EXTRA; an intent without it counts as START_GAME.
         */
        public static final int START_GAME        = 1;
        public static final int EXIT_GAME         = 2;
        public static final int NOTIFICATION      = 3;

        private static final int LED_COLOR  = 0xFF00FF00; // green
        private static final int LED_ON_MS  = 300;
        private static final int LED_OFF_MS = 1000;

        /**
         * Static, so it is false again in a new process, and reminders then show until a
         * START_GAME broadcast arrives.
         */
        private static boolean isGameStart = false;

        /**
         * Keys 1 to 11 are the show types handled by startAlarm's switch and used as PendingIntent
         * request codes. Each entry's intent is set when its alarm is scheduled and cleared by
         * stopPush.
         */
        private static HashMap<Integer, Alarm> alarmMap = new HashMap<Integer, Alarm>();
        static {
            alarmMap.put(1, new Alarm(43200,R.string.notification1));
            alarmMap.put(2, new Alarm(72000,R.string.notification2));
            alarmMap.put(3, new Alarm(64800,R.string.notification3));
            alarmMap.put(4, new Alarm(64800,R.string.notification4));
            alarmMap.put(5, new Alarm(64800,R.string.notification5));
            alarmMap.put(6, new Alarm(0,R.string.notification6));
            alarmMap.put(7, new Alarm(0,R.string.notification7));
            alarmMap.put(8, new Alarm(0,R.string.notification8));
            alarmMap.put(9, new Alarm(0,R.string.notification9));
            alarmMap.put(10, new Alarm(0,R.string.notification10));
            alarmMap.put(11, new Alarm(0,R.string.notification11));
        }
        /**
         * resId is the notification text; intent is null while no alarm of this type is scheduled.
         */
        private static class Alarm {
            public PendingIntent intent = null;
            public int period = 0;
            public int resId = 0;
            public Alarm(int period, int resId) {
                this.period = period;
                this.resId = resId;
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as START_GAME, so a bare broadcast stops the reminders.
            int type = intent.getIntExtra(ALARM_EXTRA, START_GAME);
            Log.d(TAG, "[ALARM NOTIFICATION]: " + type);

            // Any other type is ignored.
            switch (type) {
            case START_GAME:
                isGameStart = true;
                // Back in the game: the reminders and the shown notification are cleared.
                stopPush(context);
                break;
            case EXIT_GAME:
                // Flag cleared first so reminders fired from here on are shown.
                isGameStart = false;
                startPush(context);
                break;
            case NOTIFICATION:
                // Reminders are suppressed while the game is flagged as started.
                if (!isGameStart) {
                    // A missing SHOW_TYPE reads as 0, which is not a key, so nothing is shown.
                    showNotification(context, intent.getIntExtra(SHOW_TYPE, 0));
                }
                break;
            }
        }

        /**
         * Schedules every alarmMap key; HashMap order is unspecified, but each type uses its own
         * request code, so the order does not matter.
         */
        public static void startPush(Context context)
        {
            Iterator iter = alarmMap.entrySet().iterator();
            while (iter.hasNext()) {
                java.util.Map.Entry entry = (java.util.Map.Entry)iter.next();
                Log.d(TAG, ""+String.valueOf(entry.getKey()));
                startAlarm(context, (Integer)entry.getKey());
            }
        }

        /**
         * Works out the next trigger time for one show type and schedules a broadcast back to this
         * receiver. Fixed types pick the next clock time; countdown types add seconds read from
         * the engine's stored integers and are skipped when the key is missing or negative. A key
         * outside 1 to 11 matches no case, so intent stays null and the null alarm is never used.
         */
        public static void startAlarm(Context context, int showType) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent intent = null;
            long triggerAtMillis = 0;

            Alarm alarm = alarmMap.get(showType);
            Calendar calendar = Calendar.getInstance();
            long currentTime = System.currentTimeMillis();
            calendar.setTimeInMillis(currentTime);

            // The broadcast carries NOTIFICATION and the show type, so when it fires onReceive
            // shows that reminder.
            Intent notificationIntent = new Intent(ALARM_ACTION).putExtra(SHOW_TYPE, showType);
            notificationIntent.putExtra(ALARM_EXTRA, NOTIFICATION);

            switch (showType) {
            case 1: // 新版本最新爆料
                // Next 15:00: at 14:59 it is today, and from 15:00 on it moves to tomorrow.
                if (calendar.get(Calendar.HOUR_OF_DAY) >= 15) {
                    calendar.add(Calendar.DATE, 1);
                }
                calendar.set(Calendar.HOUR_OF_DAY, 15);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                triggerAtMillis = calendar.getTimeInMillis();
                // The request code is the show type and FLAG_CANCEL_CURRENT replaces any earlier
                // PendingIntent of that type, so each type keeps one live PendingIntent.
                intent = PendingIntent.getBroadcast(context, showType, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                break;

            case 2: // 转生塔开启
                // Next 12:25 or 20:25: 12:24 gives today 12:25, 12:25 up to 20:24 gives 20:25, and
                // from 20:25 on it is 12:25 tomorrow.
                if (calendar.get(Calendar.HOUR_OF_DAY) >= 12 && (calendar.get(Calendar.HOUR_OF_DAY) != 12 || calendar.get(Calendar.MINUTE) >= 25)) {
                    if (calendar.get(Calendar.HOUR_OF_DAY) >= 20 && (calendar.get(Calendar.HOUR_OF_DAY) != 20 || calendar.get(Calendar.MINUTE) >= 25)) {
                        calendar.add(Calendar.DATE, 1);
                        calendar.set(Calendar.HOUR_OF_DAY, 12);
                    } else {
                        calendar.set(Calendar.HOUR_OF_DAY, 20);
                    }
                } else {
                    calendar.set(Calendar.HOUR_OF_DAY, 12);
                }
                calendar.set(Calendar.MINUTE, 25);
                calendar.set(Calendar.SECOND, 0);
                triggerAtMillis = calendar.getTimeInMillis();
                intent = PendingIntent.getBroadcast(context, showType, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                break;

            case 3: // 冒险推送/4小时的元宝用完提醒
                // Seconds until the reminder, read from the engine with -1 when the key is absent;
                // 3600 schedules it an hour from now, and a negative value schedules nothing.
                int Adventure_times = Cocos2dxHelper.getIntegerForKey("Adventure_times", -1);
                Log.d(TAG, "Adventure_times: " + Adventure_times);
                if (Adventure_times >= 0) {
                    calendar.add(Calendar.SECOND, Adventure_times);
                    triggerAtMillis = calendar.getTimeInMillis();
                    intent = PendingIntent.getBroadcast(context, showType, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                }
                break;

            case 4: // 淘宝3推送
                // Same countdown scheme as case 3, each with its own stored key.
                int Taobao_times3 = Cocos2dxHelper.getIntegerForKey("Taobao_times_3", -1);
                Log.d(TAG, "Taobao_times3: " + Taobao_times3);
                if (Taobao_times3 >= 0) {
                    calendar.add(Calendar.SECOND, Taobao_times3);
                    triggerAtMillis = calendar.getTimeInMillis();
                    intent = PendingIntent.getBroadcast(context, showType, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                }
                break;

            case 5: // 仙界探宝
                int expFind_times = Cocos2dxHelper.getIntegerForKey("expFind_times", -1);
                Log.d(TAG, "expFind_times: " + expFind_times);
                if (expFind_times >= 0) {
                    calendar.add(Calendar.SECOND, expFind_times);
                    triggerAtMillis = calendar.getTimeInMillis();
                    intent = PendingIntent.getBroadcast(context, showType, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                }
                break;

            case 6:
                // Next Wednesday or Saturday at 21:05, with Sunday equal to 1. For example
                // Thursday (5) adds 2 to give Saturday. After Saturday 21:05 it adds (4+7-7)%7=4,
                // which gives Wednesday.
                if (calendar.get (Calendar.DAY_OF_WEEK) <= Calendar.SATURDAY && (calendar.get (Calendar.DAY_OF_WEEK) != Calendar.SATURDAY || calendar.get (Calendar.HOUR_OF_DAY) <= 21 && (calendar.get (Calendar.HOUR_OF_DAY) != 21 || calendar.get (Calendar.MINUTE) < 5))) {
                    // Sunday (1) adds 3 to reach Wednesday; on Wednesday before 21:05 it adds 0
                    // and keeps today.
                    if (calendar.get (Calendar.DAY_OF_WEEK) <= Calendar.WEDNESDAY && (calendar.get (Calendar.DAY_OF_WEEK) != Calendar.WEDNESDAY || calendar.get (Calendar.HOUR_OF_DAY) <= 21 && (calendar.get (Calendar.HOUR_OF_DAY) != 21 || calendar.get (Calendar.MINUTE) < 5)))
                        calendar.add(Calendar.DATE, Calendar.WEDNESDAY - calendar.get(Calendar.DAY_OF_WEEK));
                    else
                        calendar.add(Calendar.DATE, Calendar.SATURDAY - calendar.get(Calendar.DAY_OF_WEEK));
                } else {
                    calendar.add(Calendar.DATE, (Calendar.WEDNESDAY + Calendar.SATURDAY - calendar.get (Calendar.DAY_OF_WEEK)) % 7);
                }
                calendar.set(Calendar.HOUR_OF_DAY, 21);
                // 05 is an octal literal, equal to 5.
                calendar.set(Calendar.MINUTE, 05);
                calendar.set(Calendar.SECOND, 0);
                triggerAtMillis = calendar.getTimeInMillis();
                intent = PendingIntent.getBroadcast(context, showType, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                break;

            case 7:
                // Targets Tuesday or Thursday at 21:05. After Thursday 21:05 it adds 3+7-day, so
                // Friday (6) adds 4 and lands on Tuesday.
                if (calendar.get (Calendar.DAY_OF_WEEK) <= Calendar.THURSDAY && (calendar.get (Calendar.DAY_OF_WEEK) != Calendar.THURSDAY || calendar.get (Calendar.HOUR_OF_DAY) <= 21 && (calendar.get (Calendar.HOUR_OF_DAY) != 21 || calendar.get (Calendar.MINUTE) < 5))) {
                    // Sunday (1) adds 2 and Monday adds 1; Tuesday after 21:05 and Wednesday fall
                    // to the Thursday branch, adding 2 and 1.
                    if (calendar.get (Calendar.DAY_OF_WEEK) <= Calendar.TUESDAY && (calendar.get (Calendar.DAY_OF_WEEK) != Calendar.TUESDAY || calendar.get (Calendar.HOUR_OF_DAY) <= 21 && (calendar.get (Calendar.HOUR_OF_DAY) != 21 || calendar.get (Calendar.MINUTE) < 5)))
                        calendar.add(Calendar.DATE, Calendar.TUESDAY - calendar.get(Calendar.DAY_OF_WEEK));
                    else
                        calendar.add(Calendar.DATE, Calendar.THURSDAY - calendar.get(Calendar.DAY_OF_WEEK));
                } else {
                    calendar.add(Calendar.DATE, Calendar.TUESDAY + Calendar.SATURDAY - calendar.get (Calendar.DAY_OF_WEEK));
                }
                calendar.set(Calendar.HOUR_OF_DAY, 21);
                calendar.set(Calendar.MINUTE, 05);
                calendar.set(Calendar.SECOND, 0);
                triggerAtMillis = calendar.getTimeInMillis();
                intent = PendingIntent.getBroadcast(context, showType, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                break;

            case 8:
                // Next 19:00, moving to tomorrow from 19:00 on, as in case 1.
                if (calendar.get(Calendar.HOUR_OF_DAY) >= 19) {
                    calendar.add(Calendar.DATE, 1);
                }
                calendar.set(Calendar.HOUR_OF_DAY, 19);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                triggerAtMillis = calendar.getTimeInMillis();
                intent = PendingIntent.getBroadcast(context, showType, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                break;

            case 9: // 盗梦推送
                // Countdown like case 3.
                int Inception_pow = Cocos2dxHelper.getIntegerForKey("Inception_pow", -1);
                Log.d(TAG, "Inception_pow: " + Inception_pow);
                if (Inception_pow >= 0) {
                    calendar.add(Calendar.SECOND, Inception_pow);
                    triggerAtMillis = calendar.getTimeInMillis();
                    intent = PendingIntent.getBroadcast(context, showType, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                }
                break;

            case 10: // 淘宝1推送
                // Countdown like case 3.
                int Taobao_times1 = Cocos2dxHelper.getIntegerForKey("Taobao_times_1", -1);
                Log.d(TAG, "Taobao_times1: " + Taobao_times1);
                if (Taobao_times1 >= 0) {
                    calendar.add(Calendar.SECOND, Taobao_times1);
                    triggerAtMillis = calendar.getTimeInMillis();
                    intent = PendingIntent.getBroadcast(context, showType, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                }
                break;

            case 11: // 淘宝2推送
                int Taobao_times2 = Cocos2dxHelper.getIntegerForKey("Taobao_times_2", -1);
                Log.d(TAG, "Taobao_times2: " + Taobao_times2);
                if (Taobao_times2 >= 0) {
                    calendar.add(Calendar.SECOND, Taobao_times2);
                    triggerAtMillis = calendar.getTimeInMillis();
                    intent = PendingIntent.getBroadcast(context, showType, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                }
                break;
            }

            // start alarm
            if (intent != null) {
                // Stored so stopPush can cancel it.
                alarm.intent = intent;
                // RTC_WAKEUP uses wall-clock time and wakes the device; since API 19 set() is
                // inexact, so the system may deliver it later.
                am.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, intent);
            }
        }

        /**
         * Clears notification id 0, the one showNotification posts, then cancels each recorded
         * alarm and clears its intent, so a second call finds nothing to cancel. Only
         * PendingIntents recorded in alarmMap in this process are cancelled.
         */
        public static void stopPush(Context context)
        {
            NotificationManager notifyMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notifyMgr != null) {
                notifyMgr.cancel(0);
            }

            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (am != null) {
                Iterator iter = alarmMap.entrySet().iterator();
                while (iter.hasNext()) {
                    java.util.Map.Entry entry = (java.util.Map.Entry)iter.next();
                    Alarm alarm = (Alarm)entry.getValue();
                    if (alarm.intent != null) {
                        Log.d(TAG, "stop push " + String.valueOf(entry.getKey()));
                        am.cancel(alarm.intent);
                        alarm.intent = null;
                    }
                }
            }
        }

        /**
         * Does nothing for a type outside alarmMap. Otherwise it posts the type's text under the
         * app name, and tapping it opens AppActivity as a launcher start.
         */
        private static void showNotification(Context context, int showType) {
            Log.d(TAG, "notification " + showType);
            
            Alarm alarm = alarmMap.get(showType);
            if (alarm != null) {
                CharSequence contentText = context.getString(alarm.resId);
                
                Intent intent = new Intent(context, AppActivity.class);
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every
                // reminder.
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                
                Notification notification = new Notification.Builder(context)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(contentText)
                .setSmallIcon(R.drawable.icon)
                .setLights(LED_COLOR, LED_ON_MS, LED_OFF_MS)
                .setContentIntent(contentIntent)
                .setTicker(contentText)
                .build();

                // Lights, vibration and sound are OR'd into what the builder already set.
                notification.flags |= Notification.FLAG_SHOW_LIGHTS;
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                notification.defaults |= Notification.DEFAULT_SOUND;

                NotificationManager notifyMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notifyMgr != null) {
                    // Every reminder uses id 0, so a new one replaces the one shown and stopPush's
                    // cancel(0) removes it.
                    notifyMgr.notify(0, notification);
                }
            }
        }

    }

}
