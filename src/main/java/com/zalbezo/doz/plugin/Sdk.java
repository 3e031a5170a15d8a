/*
 * Bridges Cocos2d-x Lua calls to the Eyou SDK through static methods that share one activity, set
 * by initSdk, and one Lua function handle, set by setCallback. Most SDK calls are posted to the UI
 * thread, and results go back to Lua on the GL thread as pipe-separated strings such as
 * LOGIN|token|uid|name. initSdk must run before any other method here, since the others
 * dereference _context without a check. Activity lifecycle events and permission results are
 * forwarded to the SDK, and onDestroy ends the process.
 */
package com.zalbezo.doz.plugin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.zalbezo.gp.EyouSDK;
import com.zalbezo.gp.listener.OnActiveListener;
import com.zalbezo.gp.listener.OnLoginListener;
import com.zalbezo.gp.model.PayParam;
import com.zalbezo.gp.ui.SplashView;
import com.zalbezo.gp.utils.LogUtil;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class Sdk {
    static private Cocos2dxActivity _context = null;
    /**
     * Stays 0 until setCallback runs; every result string for Lua is sent to this handle.
     */
    static private int _luaCallback = 0;

    /**
     * Shows the splash, then starts the SDK with the permission list below; it always returns
     * true.
     */
    public static boolean initSdk(final Cocos2dxActivity ctx) {

        _context = ctx;

        SplashView.show(_context);

        // mPermissions is declared further down, but static initializers finish when the class
        // loads, before this method can run, so the array is already filled.
        EyouSDK.sdkInitialize(_context, mPermissions);

        return true;
    }

    /**
     * Reads a string from the application's manifest meta-data by key. Only NameNotFoundException
     * is caught, and in that case the result is null.
     */
    private static String getApiInfor(String key) {
        String value = null;
        try {
            ApplicationInfo appInfo = _context.getPackageManager().getApplicationInfo(_context.getPackageName(), PackageManager.GET_META_DATA);
            value = appInfo.metaData.get(key).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    private static String[] mPermissions = {"android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.RECORD_AUDIO"};

    //获取插件列表
    public static String getSupportList() {
        // Features are separated by pipes, the same separator the Lua result strings use.
        return "login|pay";
        //eyou支持login,pay功能
    }

    public static void loadLibrary() {
    }

    public static void setCallback(int callback) {
        _luaCallback = callback;

    }

    /**
     * The login UI is started on the UI thread; on success the uid is passed to Lua from the GL
     * thread, with fixed strings in the token and name fields. A failed login is only logged, so
     * Lua gets no message.
     */
    public static void login() {

        _context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                EyouSDK.getInstance().login(_context, new OnLoginListener() {

                    @Override
                    public void onLoginSuccessful(final String sdkUid) {
                        _context.runOnGLThread(new Runnable() {

                            public void run() {
                                Log.i("eyouen", sdkUid + "--------------------------------");

                                String Access_token = "1";
                                String username = "2";
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_luaCallback, "LOGIN|" + Access_token + "|" + sdkUid + "|" + username);
                            }
                        });
                    }

                    @Override
                    public void onLoginFailed(String reason) {
                        Log.i("eyouen", reason);
                    }
                });
            }
        });
    }

    /**
     * Only turns off the SDK's auto login; no message is sent to Lua.
     */
    public static void logout() {
        _context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                EyouSDK.getInstance().setAutoLoginStauts(_context, false);
            }
        });
    }

    public static void showToolBar() {
        _context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
            }
        });
    }

    public static void enterPlatform() {
        _context.runOnUiThread(new Runnable() {

            @Override
            public void run() {

            }
        });
    }

    /**
     * Passes zone, role and ext to the SDK. On success two messages go to Lua on the GL thread:
     * FACEBOOK|1 or FACEBOOK|0, and MOREPAY|1 or MOREPAY|2.
     */
    public static void submitLoginGameRole(String roleID, String roleName, int roleLevel, String zoneID, String zoneName, int dataType, String ext) {
        _context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Log.d("----submit", zoneID + "|" + roleID + "|" + ext);
                EyouSDK.getInstance().initEyouServiceInfo(_context, zoneID, roleID, ext, new OnActiveListener() {

                    @Override
                    public void onSuccess(boolean isFbShow, final boolean isMorePayShow, final boolean isFbEffectShow, boolean isEvalShow) {
                        LogUtil.d("isFBshow :" + isFbShow + "＋ isMorePayShow :" + isMorePayShow + " isFbEffectShow :" + isFbEffectShow + " isEvalShow :" + isEvalShow);
                        // As in login, Lua is called on the GL thread, not the listener thread.
                        _context.runOnGLThread(new Runnable() {

                            public void run() {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_luaCallback, "FACEBOOK|" + (isFbEffectShow ? 1 : 0));
                                // MOREPAY uses 2, not 0, for false: isMorePayShow false sends
                                // MOREPAY|2.
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_luaCallback, "MOREPAY|" + (isMorePayShow ? 1 : 2));
                            }
                        });
                    }
                });
            }
        });
    }

    public static void showFaceBook(String uid, String roleID, String zoneID) {
        _context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The gift flow gets the fixed extra string Ctext.
                EyouSDK.getInstance().startForGift(_context, zoneID, roleID, uid, "Ctext");
            }
        });
    }

    public static void getFacebook(String uid, String roleID, String zoneID) {
    }

    public static void openStore() {
        _context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Opens the store page of this app's own package.
                EyouSDK.getInstance().goGooglePlay(_context, _context.getPackageName());
            }
        });
    }

    /**
     * Fills a PayParam from the Lua arguments and starts payment on the UI thread; no result is
     * sent to Lua from here.
     */
    public static void pay(final float totalPrice, int code, final String name, int count, final String zoneID,
                           final String uin, final String roleID, final String objectID, final String reserved) {
        _context.runOnUiThread(new Runnable() {

            @Override
            public void run() {


                PayParam payParam = new PayParam();
                payParam.serverId = zoneID;
                payParam.roleid = roleID;
                payParam.sdkuid = uin;
                payParam.product = name; //name
                // The float is turned into text by concatenation, so 0.99f gives 0.99 and 6f gives
                // 6.0.
                payParam.amount = totalPrice + ""; //totalPrice；
                payParam.googleSku = objectID;
                payParam.cpOrderId = reserved;
                payParam.ctext = "";
                EyouSDK.getInstance().eyouPay(_context, payParam);

            }
        });
    }

    public static void morePay(final String uid, final String roleID, final String zoneID) {
        _context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same ids as showFaceBook, with an empty extra string.
                EyouSDK.getInstance().morePay(_context, zoneID, roleID, uid, "");
            }
        });
    }

    /**
     * Builds and shows the dialog on the calling thread rather than posting it, so it must be
     * called on a thread with a Looper, normally the UI thread.
     */
    public static void exitGame() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Cocos2dxActivity.getContext());
        builder.setTitle("Tips");
        builder.setMessage("Are you exit the game?");
        builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Yes finishes the activity; No only closes the dialog.
                _context.finish();
            }
        });

        builder.setNegativeButton("no", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog alert = builder.create();
        alert.show();

    }

    public static void onResume() {

        Log.i("Sdk", "onResume");
        if (_context != null) ;
    }

    public static void onPause() {

        Log.i("Sdk", "onPause");
    }

    /**
     * The SDK is cleaned up first because the engine end, process termination and System.exit
     * follow, after which nothing else in the app runs.
     */
    public static void onDestroy() {

        Log.i("Sdk", "onDestroy");
        EyouSDK.getInstance().onDestroy();
        Cocos2dxHelper.end();
        Cocos2dxHelper.terminateProcess();
        System.exit(0);// 正常退出App
    }

    public static void onStart() {

        Log.i("Sdk", "onStart");
    }

    public static void onStop() {

    }

    public static void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Passes every activity result to the SDK unchanged.
        EyouSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static void onNewIntent(Intent intent) {

    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The SDK gets the result before PermissionGen dispatches it.
        EyouSDK.getInstance().onRequestPermissionsResult(_context, requestCode, permissions, grantResults);
        PermissionGen.onRequestPermissionsResult(new Sdk(), requestCode, permissions, grantResults);
        // The loop stops at the first PERMISSION_DENIED and only logs; it has no other
        // effect.
        for (int res : grantResults) {
            LogUtil.d("res" + res);
            if (res == PackageManager.PERMISSION_DENIED) {
                break;
            }
        }
    }

    /**
     * Instance methods keyed to request code 100; onRequestPermissionsResult hands the result to
     * the permission library with an Sdk instance, which calls them.
     */
    @PermissionFail(requestCode = 100)
    public void doPermissionsFail() {
        EyouSDK.getInstance().onPermissionFail();
    }

    @PermissionSuccess(requestCode = 100)
    public void doPermissionsSuccess() {
        EyouSDK.getInstance().onPermissionSuccess();
    }
}
