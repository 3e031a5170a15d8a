/*
 * Runs the Cocos2d-x game activity and forwards every lifecycle callback to Sdk after the
 * framework call. onCreate fixes landscape orientation, keeps the screen on and binds
 * LocalService. It then stores the instance in the static mActivity, initializes HockeyWrapper and
 * Sdk, loads the native "game" library and runs initGame. The static helpers getApp, sendAlarm and
 * jumpToUri read mActivity, so they need onCreate to have run first. Returning result code 99 to
 * onActivityResult runs initGame again. A finishing activity's onDestroy ends the whole process.
 */
package com.zalbezo.doz;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.WindowManager;

import com.zalbezo.doz.analytics.HockeyWrapper;
import com.zalbezo.doz.plugin.Sdk;
import com.zalbezo.doz.push.Receivers;
import com.zalbezo.doz.update.UpdateEngineActivity;
import com.zalbezo.doz.update.Utils;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.ImagePickerHelper;

public abstract class BaseActivity extends Cocos2dxActivity {
    /**
     * Static handle to the instance most recently passed through onCreate; not cleared in
     * onDestroy.
     */
    private static BaseActivity mActivity = null;
    private Receivers.AlarmReceiver m_receiver;
    private SpeechHelper mSpeechHelper = null;

    /**
     * Resolves a resource name against the R class the subclass returns from
     * getUpdateResourceClass, so shared code can find resources without compiling against a
     * particular R.
     */
    public int getUpdateResourceId(String name) {
        return Utils.getResourceId(getUpdateResourceClass(), name);
    }


    public static BaseActivity getApp() {
        return mActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("BaseActivity", "onCreate!!!!!");
        super.onCreate(savedInstanceState);
        // SCREEN_ORIENTATION_SENSOR_LANDSCAPE first appeared at API level 9, so older devices keep
        // the manifest orientation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Intent intent = new Intent(this, LocalService.class);
        m_serviceConnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName name,
                                           IBinder service) {
                m_bound = true;
            }

            public void onServiceDisconnected(ComponentName name) {
                m_bound = false;
            }
        };
        // m_bound turns true only once the service connects; onDestroy unbinds in any case, since
        // the binding stays registered until then.
        bindService(intent, m_serviceConnection, BIND_AUTO_CREATE);
        // Must be assigned before Sdk.initSdk, which receives mActivity rather than this; moving
        // it later would pass a null or stale activity.
        mActivity = this;
        initHelper();

        Sdk.initSdk(mActivity);
        // The native library is loaded before initGame so the initNative calls made there have
        // their native side available.
        System.loadLibrary("game");
        initGame();
    }

    @Override
    protected void onDestroy() {
        Log.d("BaseActivity", "onDestroy!!!!!" + m_bound);
        // Sdk is torn down before the service is unbound and the speech helper destroyed; the same
        // connection object that was bound is passed to unbindService.
        super.onDestroy();
        Sdk.onDestroy();
        if (m_serviceConnection != null) {
            unbindService(m_serviceConnection);
            m_bound = false;
        }
        destoryHelper();
        // isFinishing is true when the activity is really closing, not when it is destroyed and
        // recreated. Only then is System.exit(0) called, taking the static state and the loaded
        // native library down with the process.
        if (isFinishing()) {
            try {
                System.exit(0);
            } catch (Throwable e) {
                Log.e("BaseActivity", "BaseActivity destroy error!");
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        Sdk.onStart();
    }

    @Override
    public void onStop() {
        Log.i("Sdk", "onStop");
        super.onStop();
        Sdk.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Sdk.onResume();
        HockeyWrapper.checkForCrashes();
        Log.d("BaseActivity", "onResume!!!!!");
        // Broadcast START_GAME on resume and EXIT_GAME on pause.
        this.sendAlarm(Receivers.AlarmReceiver.START_GAME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Sdk.onPause();
        Log.d("BaseActivity", "onPause!!!!!");
        this.sendAlarm(Receivers.AlarmReceiver.EXIT_GAME);
    }

    /**
     * Static so code without an activity reference can call it. The int state travels as the
     * "alarm_extra" extra of an implicit broadcast sent through mActivity.
     */
    public static void sendAlarm(int alarm_state) {
        Intent intent = new Intent("com.yeahworld.storm.AlarmReceiver");
        intent.putExtra("alarm_extra", alarm_state);
        Log.d("BaseActivity", (mActivity != null)+"");
        mActivity.sendBroadcast(intent);
    }

    private void initHelper() {
        HockeyWrapper.init(this);
    }

    /**
     * reqGlEsVersion packs the major version in the high 16 bits and the minor in the low 16. For
     * example 0x30000 (3.0) passes the check and 0x10001 (1.1) fails it.
     */
    private boolean detectOpenGLES20() {
        ActivityManager am =
                (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        return (info.reqGlEsVersion >= 0x20000);
    }


    /**
     * Flipped by the connection callbacks; the code here only reads it in the onDestroy log line.
     */
    boolean m_bound = false;
    /**
     * Each activity instance keeps and unbinds its own connection.
     */
    private ServiceConnection m_serviceConnection = null;

    /**
     * Runs on a new thread that sleeps for splash_time milliseconds, parsed from a string
     * resource, then opens UpdateEngineActivity with request code 0. Its result comes back through
     * onActivityResult, where code 99 reruns initGame.
     */
    public void initApplication() {
        new Thread(new Runnable() {
            public void run() {
                long delayMillis = Integer.parseInt(BaseActivity.mActivity
                        .getString(R.string.splash_time));
                try {
                    Thread.sleep(delayMillis);
                    Intent intent = new Intent(BaseActivity.mActivity,
                            UpdateEngineActivity.class);
                    BaseActivity.mActivity.startActivityForResult(intent, 0);
                    return;
                } catch (InterruptedException e) {
                    while (true) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * May run twice, once from onCreate and again after a result of 99. The null check keeps a
     * single SpeechHelper, so SpeechHelper.Instance and its Lua callbacks survive the second call.
     */
    public void initGame() {
        Cocos2dxHelper.initNative();
        HockeyWrapper.initNative();
        init();
        if (this.mSpeechHelper == null) {
            this.mSpeechHelper = new SpeechHelper(this);
        }
    }

    private void destoryHelper() {
        mSpeechHelper.destroy();

    }

    protected abstract Class getUpdateResourceClass();


    /**
     * Sdk sees every result, cancelled ones included. The superclass is skipped for
     * RESULT_CANCELED. For example, resultCode 99 reaches super and then reinitializes the game,
     * while 0 (cancelled) stops after Sdk.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("BaseActivity", "BaseActivity onActivityResult" + resultCode);
        Sdk.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_CANCELED) {
            super.onActivityResult(requestCode, resultCode, data);
            if (resultCode == 99) {
                initGame();
            }
        }
    }

    /**
     * Static pass-through that returns ImagePickerHelper's string unchanged, with all six ints
     * passed in the same order.
     */
    public static String UploadAvatar(int quality, int avatar_size, int compress_size, int imageCount, int cancelCallback, int sureCallback) {
        return ImagePickerHelper.UploadAvatar(quality, avatar_size, compress_size, imageCount, cancelCallback, sureCallback);
    }

    /**
     * Opens the address with ACTION_VIEW through whichever app handles that URI. startActivity
     * throws ActivityNotFoundException when no app matches.
     */
    public static void jumpToUri(String uri_address) {
        Uri uri = Uri.parse(uri_address);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        mActivity.startActivity(intent);
    }

    public void exitGame() {
        Log.i("Sdk", "is exitGame? efun sdk is overirde");
        Sdk.exitGame();
    }

    /**
     * Permission results go only to Sdk; the superclass implementation is not called.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Sdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
