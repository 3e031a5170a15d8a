/*
 * Drives the game activity through Robolectric and checks what the shell hands to the engine and
 * to Android: values posted to Lua function ids through Cocos2dxLuaJavaBridge, background-music
 * state in Cocos2dxHelper, alarms and notifications, started activities and dialogs. Each test
 * starts from SdkTestSupport.setUp(), and most build the activity with startGame(), which also
 * waits for the HTTP calls the launch makes. Main-looper work is run with idle() or with idleFor
 * and a set duration, so each assertion follows the posted work it depends on. The reminder tests
 * set the system clock so that trigger times can be checked exactly.
 */
package com.zalbezo.doz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechRecognizer;
import com.zalbezo.doz.plugin.Sdk;
import com.zalbezo.doz.push.Receivers.AlarmReceiver;
import com.zalbezo.doz.update.UpdateEngineActivity;
import com.zalbezo.gp.EyouSDK;
import com.zalbezo.gp.SdkTestSupport;
import com.zalbezo.gp.utils.SpUtil;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.hockeyapp.android.Constants;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lib.ImagePickerHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The game shell's jobs (voice, reminders, network, update screen, crash reports, Lua calls, exit,
 * permission results), driven through the game activity as Android runs it. The shell's package is
 * instrumented so that its clock is the test's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.zalbezo.doz")
public class ShellTest {
    /**
     * Application returned by SdkTestSupport.setUp(), used to read resources, preferences and
     * system services.
     */
    private Application app;

    @Before
    public void setUp() {
        app = SdkTestSupport.setUp();
    }

    /**
     * Builds AppActivity through create, start and resume, then blocks until the HTTP work started
     * by that launch is done, so tests see the state after the start requests have been answered.
     */
    private ActivityController<AppActivity> startGame() {
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();
        SdkTestSupport.waitForHttp();
        return game;
    }

    /**
     * Runs the tasks already due on the main looper without moving the clock; delayed tasks keep
     * waiting, which is why the timed steps use idleFor instead.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lua gets the volume on function 11 and the final text on function 12 as text|seconds: the
     * words of both results are joined in order with the "@" word left out, and the 2.3 seconds
     * idled between start (action 1) and stop (action 2) come out as 3.
     */
    @Test
    public void speechGoesToLuaAsTextAndSeconds() {
        startGame();
        // Music is playing before the session starts, so the later checks show that starting
        // pauses it and stopping resumes it.
        Cocos2dxHelper.playBackgroundMusic("bgm.mp3", true);
        SpeechHelper.setVolumeFunc(11);
        SpeechHelper.setResultFunc(12);
        SpeechHelper.setSpeachAction(1);
        idle();
        assertFalse(Cocos2dxHelper.isBackgroundMusicPlaying());
        // The listener the shell registered on the recognizer is taken so the test can play the
        // speech service's part.
        RecognizerListener cloud = SpeechRecognizer.getRecognizer().getListener();
        cloud.onVolumeChanged(7);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2300));
        SpeechHelper.setSpeachAction(2);
        idle();
        assertTrue(Cocos2dxHelper.isBackgroundMusicPlaying());
        // Only the second result passes true as its last flag; the text sent to function 12 is
        // built from both results.
        cloud.onResult(new RecognizerResult("{\"ws\":[{\"cw\":[{\"w\":\"see you \"}]}]}"), false);
        cloud.onResult(new RecognizerResult("{\"ws\":[{\"cw\":[{\"w\":\"at\"},{\"w\":\"@\"}]},{\"cw\":[{\"w\":\" nine\"}]}]}"), true);
        assertEquals(Arrays.asList("7"), Cocos2dxLuaJavaBridge.getReceived(11));
        assertEquals(Arrays.asList("see you at nine|3"), Cocos2dxLuaJavaBridge.getReceived(12));
        // A new result function releases the old one.
        SpeechHelper.setResultFunc(13);
        assertTrue(Cocos2dxLuaJavaBridge.getReceived(12).isEmpty());

        // Cancel drops the session and gives the music back.
        SpeechHelper.setSpeachAction(1);
        idle();
        assertFalse(Cocos2dxHelper.isBackgroundMusicPlaying());
        SpeechHelper.setSpeachAction(3);
        idle();
        assertNull(SpeechRecognizer.getRecognizer().getListener());
        assertTrue(Cocos2dxHelper.isBackgroundMusicPlaying());
    }

    /**
     * The media-info provider gives every clip a 200 ms length, so each completed play sends "200"
     * to function 21, while a path with no clip sends an empty string.
     */
    @Test
    public void playVoiceReportsTheDurationOrEmptyForAMissingClip() {
        startGame();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        SpeechHelper.setCompleteFunc(21);
        Cocos2dxHelper.playBackgroundMusic("bgm.mp3", true);
        // While the clip plays the background music is paused, and it is back on once playback
        // ends within the second idled below.
        SpeechHelper.playVoice("voice/beep.wav");
        assertTrue(SpeechHelper.getIsVoicePlaying());
        assertFalse(Cocos2dxHelper.isBackgroundMusicPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(SpeechHelper.getIsVoicePlaying());
        assertTrue(Cocos2dxHelper.isBackgroundMusicPlaying());
        // The path from getAudioPath plays the same way as the bundled clip and adds the second
        // "200".
        SpeechHelper.playVoice(SpeechHelper.getAudioPath());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SpeechHelper.playVoice("voice/missing.wav");
        idle();
        assertEquals(Arrays.asList("200", "200", ""), Cocos2dxLuaJavaBridge.getReceived(21));
    }

    /**
     * Pausing the game schedules one alarm per reminder type that applies; firing the type 3 alarm
     * shows notification 0, and resuming cancels that notification and every alarm.
     */
    @Test
    public void leavingTheGameSetsRemindersAndComingBackClearsThem() throws Exception {
        ActivityController<AppActivity> game = startGame();
        // Adventure_times holds a delay in seconds: 600 becomes 600000 ms, the offset asserted for
        // the type 3 alarm below.
        app.getSharedPreferences(Cocos2dxHelper.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putInt("Adventure_times", 600).putInt("Taobao_times_1", 0).apply();
        AlarmManager am = app.getSystemService(AlarmManager.class);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // A fixed clock makes the type 3 trigger time checkable against now.
        long now = 1817200000000L;
        SystemClock.setCurrentTimeMillis(now);
        game.pause();
        idle();
        List<Integer> types = new ArrayList<>();
        ScheduledAlarm adventure = null;
        for (ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            // The reminder type is read from the extra of the intent wrapped in each alarm's
            // PendingIntent.
            int type = shadowOf(alarm.operation).getSavedIntent().getIntExtra(AlarmReceiver.SHOW_TYPE, 0);
            types.add(type);
            if (type == 3) {
                adventure = alarm;
            }
        }
        // Sorted so the comparison does not depend on the order the alarms were scheduled in.
        types.sort(null);
        // The fixed times, and the two delays the game stored (none stored for 4, 5, 9, 11).
        assertEquals(Arrays.asList(1, 2, 3, 6, 7, 8, 10), types);
        // Ten minutes after leaving (the pause itself takes a frame).
        assertEquals(now + 600000, adventure.getTriggerAtMs(), 100);

        // Sending the alarm's PendingIntent runs the receiver as the system would while the game
        // is paused.
        adventure.operation.send();
        idle();
        // The reminder uses notification id 0; its title, text and icon come from app resources,
        // with notification3 as the text for type 3.
        Notification shown = shadowOf(nm).getNotification(0);
        assertEquals(app.getString(R.string.app_name), shadowOf(shown).getContentTitle());
        assertEquals(app.getString(R.string.notification3), shadowOf(shown).getContentText());
        assertEquals(R.drawable.icon, shown.getSmallIcon().getResId());

        game.resume();
        idle();
        assertNull(shadowOf(nm).getNotification(0));
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
        // While the game runs, a reminder shows nothing.
        app.sendBroadcast(new Intent(AlarmReceiver.ALARM_ACTION).putExtra(AlarmReceiver.ALARM_EXTRA, AlarmReceiver.NOTIFICATION)
                .putExtra(AlarmReceiver.SHOW_TYPE, 3));
        idle();
        assertEquals(0, shadowOf(nm).size());
    }

    /**
     * Each case gives type, day, hour and minute of the start and the expected next trigger: type
     * 1 fires daily at 15:00, type 2 at 12:25 and 20:25, type 8 at 19:00, type 7 on Tuesday and
     * Thursday and type 6 on Wednesday and Saturday at 21:05. A start exactly on a trigger time
     * takes the next one, so 15:00 moves to the following day's 15:00.
     */
    @Test
    public void reminderTimesFollowTheirDayAndHourRules() {
        // 1 August 2027 is a Sunday; the clock only goes forward, so the cases run in time order.
        assertEquals("Tue 3 21:05", next(7, 1, 9, 0));
        assertEquals("Wed 4 21:05", next(6, 1, 9, 0));
        assertEquals("Mon 2 15:00", next(1, 2, 14, 59));
        assertEquals("Tue 3 15:00", next(1, 2, 15, 0));
        assertEquals("Tue 3 12:25", next(2, 3, 12, 24));
        assertEquals("Tue 3 20:25", next(2, 3, 12, 25));
        assertEquals("Wed 4 12:25", next(2, 3, 20, 25));
        assertEquals("Thu 5 21:05", next(7, 3, 21, 5));
        assertEquals("Wed 4 19:00", next(8, 4, 18, 59));
        assertEquals("Thu 5 19:00", next(8, 4, 19, 0));
        assertEquals("Wed 4 21:05", next(6, 4, 21, 4));
        assertEquals("Sat 7 21:05", next(6, 5, 10, 0));
        assertEquals("Tue 10 21:05", next(7, 6, 10, 0));
        assertEquals("Wed 11 21:05", next(6, 7, 21, 5));
    }

    /** Sets the clock to day.hour:minute of August 2027 and gives the next time of the reminder type. */
    private String next(int type, int day, int hour, int minute) {
        // Calendar.getInstance and SimpleDateFormat both use the default time zone, so the times
        // written in each case are read back in the same zone.
        Calendar now = Calendar.getInstance();
        // clear() zeroes seconds and milliseconds, so the start lies exactly on the given minute
        // and cases such as 15:00 sit right on a trigger time.
        now.clear();
        now.set(2027, Calendar.AUGUST, day, hour, minute, 0);
        SystemClock.setCurrentTimeMillis(now.getTimeInMillis());
        // Cancels the alarms left by the previous case, so exactly one alarm, the one for this
        // type, remains to check.
        AlarmReceiver.stopPush(app);
        AlarmReceiver.startAlarm(app, type);
        List<ScheduledAlarm> alarms = shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        return new SimpleDateFormat("EEE d HH:mm", Locale.US).format(alarms.get(0).getTriggerAtMs());
    }

    /**
     * The connectivity broadcast makes the shell read the active network: a connected Wi-Fi
     * network reaches the engine as TYPE_WIFI, a disconnected one as -1.
     */
    @Test
    public void networkChangesReachTheEngine() {
        startGame();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(ConnectivityManager.TYPE_WIFI, Cocos2dxHelper.getNetworkType());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(-1, Cocos2dxHelper.getNetworkType());
    }

    /**
     * initApplication opens UpdateEngineActivity for a result; that screen shows the updating tip
     * and finishes at once with result 99, and handing 99 back to the game sets the crash-report
     * path.
     */
    @Test
    public void updateScreenAfterTheSplashStartsTheGame() {
        AppActivity game = startGame().get();
        game.initApplication();
        // The update screen is started asynchronously, so the test waits until the start is
        // recorded.
        SdkTestSupport.waitUntil(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        Intent update = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(UpdateEngineActivity.class.getName(), update.getComponent().getClassName());
        // The screen is built from the very intent the game started, so any extras the game put on
        // it reach it.
        UpdateEngineActivity screen = Robolectric.buildActivity(UpdateEngineActivity.class, update).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(app.getString(R.string.strinfo_updating_tip), ((TextView) layout.getChildAt(0)).getText().toString());
        assertTrue(screen.isFinishing());
        assertEquals(99, shadowOf(screen).getResultCode());

        // Clears the path set during launch, so the assertion below passes only if receiving the
        // result sets it again.
        Cocos2dxHelper.nativeSetUpBreakpadPath(null);
        shadowOf(game).receiveResult(update, shadowOf(screen).getResultCode(), null);
        assertEquals(Constants.FILES_PATH + "/", Cocos2dxHelper.getBreakpadPath());
    }

    /**
     * The system property is set only for this test and cleared in finally, because system
     * properties are shared by every later test in the same JVM.
     */
    @Test
    public void gameBindsLocalService() {
        System.setProperty("robolectric.bindRealServices", "true");
        try {
            AppActivity game = startGame().get();
            assertTrue(game.m_bound);
        } finally {
            System.clearProperty("robolectric.bindRealServices");
        }
    }

    /**
     * The lifecycle stops before resume and the crash-report path is cleared, so the path seen
     * afterwards is the one set on resume: FILES_PATH with a trailing slash, where FILES_PATH lies
     * inside the app's files directory.
     */
    @Test
    public void crashReportsAreSetUpOnResume() {
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).create().start();
        Cocos2dxHelper.nativeSetUpBreakpadPath(null);
        game.resume();
        SdkTestSupport.waitForHttp();
        assertTrue(Constants.FILES_PATH.startsWith(app.getFilesDir().getPath()));
        assertEquals(Constants.FILES_PATH + "/", Cocos2dxHelper.getBreakpadPath());
    }

    /**
     * jumpToUri starts an ACTION_VIEW intent for the given address, and UploadAvatar returns an
     * empty string and passes its six numbers unchanged and in order to the image picker.
     */
    @Test
    public void luaOpensLinksAndTheAvatarPicker() {
        AppActivity game = startGame().get();
        BaseActivity.jumpToUri("https://forum.example/doz");
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://forum.example/doz"), view.getData());
        assertEquals("", BaseActivity.UploadAvatar(80, 128, 200, 1, 31, 32));
        assertArrayEquals(new int[]{80, 128, 200, 1, 31, 32}, ImagePickerHelper.getLastRequest());
    }

    /**
     * The exit call asks first: the negative button leaves the game running, the positive one
     * finishes the activity.
     */
    @Test
    public void exitGameAsksThenFinishes() {
        AppActivity game = startGame().get();
        Sdk.exitGame();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(game.isFinishing());
        Sdk.exitGame();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(game.isFinishing());
    }

    /**
     * After a permission failure, the prompt's retry asks again with request code 100; a refusal
     * raises a fresh prompt, and a grant stores PermissionFail as false.
     */
    @Test
    public void permissionResultsReachSdkRetryAndSuccess() {
        AppActivity game = startGame().get();
        // Runs two seconds of main-looper time so the tasks the launch posted with a delay have
        // run before the failure prompt is raised.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        EyouSDK.getInstance().onPermissionFail();
        Dialog prompt = ShadowDialog.getLatestDialog();
        retryAndAnswer(game, prompt, PackageManager.PERMISSION_DENIED);
        // Refused: a new failure prompt.
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(prompt, again);
        assertTrue(again.isShowing());
        retryAndAnswer(game, again, PackageManager.PERMISSION_GRANTED);
        // The default passed is true, so reading false means the grant stored false.
        assertEquals(false, SpUtil.get(app, "PermissionFail", true));
    }

    /** Clicks the failure prompt's retry and answers the permission request it makes. */
    private void retryAndAnswer(AppActivity game, Dialog prompt, int result) {
        // The retry button's id is resolved by name at run time through the app's resources.
        prompt.findViewById(app.getResources().getIdentifier("ok_btn", "id", app.getPackageName())).performClick();
        idle();
        PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertEquals(100, asked.requestCode);
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.RECORD_AUDIO));
        // Gives the same answer for every permission asked, with one entry per permission so both
        // arrays have the same length.
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, result);
        game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        idle();
    }
}
