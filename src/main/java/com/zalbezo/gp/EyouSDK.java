/*
 * Acts as a singleton facade that a host Activity drives for startup, permissions, login, payment,
 * a floating widget, customer-service chat and event tracking. sdkInitialize must run first: it
 * stores the static mActivity that the constructor and most methods read, and builds the instance
 * once, which initialises Firebase and core services, may show a permission dialog, loads the
 * server URL, sets up Facebook and Google sign-in and fetches the advertising id. The payment
 * object googlePay arrives later through a GameConfig listener, so pay calls made before it is
 * ready do nothing. The host is expected to forward onActivityResult, onRequestPermissionsResult
 * and onDestroy; onDestroy drops the instance so the next getInstance rebuilds it.
 */
package com.zalbezo.gp;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.zalbezo.gp.api.GameApi;
import com.zalbezo.gp.api.GameConfig;
import com.zalbezo.gp.core.CoreInitializer;
import com.zalbezo.gp.floats.FloatManager;
import com.zalbezo.gp.listener.ActionCallback;
import com.zalbezo.gp.listener.AliPayListener;
import com.zalbezo.gp.listener.ImCallback;
import com.zalbezo.gp.listener.ImLoginCallback;
import com.zalbezo.gp.listener.InitCallback;
import com.zalbezo.gp.listener.GooglePayReadyListener;
import com.zalbezo.gp.listener.OnActiveListener;
import com.zalbezo.gp.listener.OnGooglePayListener;
import com.zalbezo.gp.listener.OnLoginListener;
import com.zalbezo.gp.listener.OnMorePayListener;
import com.zalbezo.gp.listener.OnQueryPricesListener;
import com.zalbezo.gp.model.PayParam;
import com.zalbezo.gp.permission.PermissionHelper;
import com.zalbezo.gp.push.FcmPush;
import com.zalbezo.gp.service.EYOUService;
import com.zalbezo.gp.service.EyouServiceLauncher;
import com.zalbezo.gp.ui.AuthResultHandler;
import com.zalbezo.gp.ui.CnPayDialog;
import com.zalbezo.gp.ui.GiftDialog;
import com.zalbezo.gp.ui.LoginDialog;
import com.zalbezo.gp.ui.MaterialDialog;
import com.zalbezo.gp.ui.PayDialog;
import com.zalbezo.gp.ui.PermissionDialog;
import com.zalbezo.gp.ui.SplashView;
import com.zalbezo.gp.utils.ClickGuard;
import com.zalbezo.gp.utils.EventTracker;
import com.zalbezo.gp.utils.ZalbeZoUtil;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.SpUtil;
import com.zalbezo.gp.utils.TimeUtil;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.firebase.FirebaseApp;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.ArrayList;

import kr.co.namee.permissiongen.PermissionGen;

/**
 * Most state is per instance, but the activity, the permission list and the Facebook callback
 * manager are static and outlive a destroyed instance.
 */
public class EyouSDK {

    /**
     * Overwritten by every sdkInitialize call, even when the instance already exists; the
     * constructor reads it, so it must be assigned before new EyouSDK runs.
     */
    private static Activity mActivity = null;

    /**
     * Reset to null by onDestroy, which lets the next sdkInitialize or getInstance construct a
     * fresh instance.
     */
    private static EyouSDK instance = null;

    /**
     * Null until GameConfig reports ready in initSDK; each pay-related method checks it and
     * silently skips its work while it is still null.
     */
    private EyouGmPay googlePay;
    public OnMorePayListener onMorePayListener;

    /**
     * Default runtime permissions for PermissionDialog and the retry in onPermissionFail; the
     * varargs sdkInitialize replaces the list.
     */
    private static String[] mPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA};

    public PermissionDialog startSelectionDialog;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Created in initFacebook; onActivityResult uses it without a null check, so initFacebook must
     * have run before any activity result is forwarded.
     */
    public static CallbackManager callbackManager;
    private AliPayListener onAliPayListener;

    private MaterialDialog mMaterialDialog;
    /**
     * Guards showIM so only one IM token request is in flight; both callbacks set it back to true.
     */
    private boolean isimshow = true;
    private int type = 0;

    /**
     * Builds the instance only on the first call; later calls just switch mActivity and return the
     * existing instance without rerunning the constructor.
     */
    public static EyouSDK sdkInitialize(Activity activity) {
        mActivity = activity;
        if (instance == null) {
            synchronized (EyouSDK.class) {
                if (instance == null) {
                    instance = new EyouSDK(activity);
                }
            }
        }
        return instance;
    }

    /**
     * Also replaces the permission list; the new list reaches a dialog only if this call creates
     * the instance or when onPermissionFail retries.
     */
    public static EyouSDK sdkInitialize(Activity activity, String... permissions) {
        mActivity = activity;
        mPermissions = permissions;
        if (instance == null) {
            synchronized (EyouSDK.class) {
                if (instance == null) {
                    instance = new EyouSDK(activity);
                }
            }
        }
        return instance;
    }

    /**
     * When no instance exists, for example after onDestroy, one is built from the last stored
     * mActivity.
     */
    public static EyouSDK getInstance() {
        if (instance == null) {
            synchronized (EyouSDK.class) {
                if (instance == null) {
                    sdkInitialize(EyouSDK.mActivity);
                }
            }
        }
        return instance;
    }

    /**
     * Runs in a fixed order: Firebase and core setup, the optional permission dialog, initSDK,
     * push-launch handling, then the advertising id and ad SDK info.
     */
    public EyouSDK(Context context) {
        FirebaseApp.initializeApp(context);
        CoreInitializer.getInstance().init(context);
        LogUtil.d("Build.VERSION.SDK_INT" + Build.VERSION.SDK_INT);
        int targetSdkVersion = mActivity.getApplicationInfo().targetSdkVersion;
        // Runtime permissions only apply when both the device and the app's target SDK are at
        // least Android M.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && targetSdkVersion >= Build.VERSION_CODES.M) {
            // The preference defaults to true, so a first launch shows the dialog;
            // onPermissionSuccess stores false and later launches skip it.
            if ((boolean) (SpUtil.get(mActivity, "PermissionFail", true))) {
                showPermissionDialog();
            }
        }
        initSDK(context);
        // A launch from a push: non-empty eTag and ePackage open the Play store for that package
        // and finish this activity; eTag alone only tracks the click; without eTag nothing
        // happens.
        if (mActivity.getIntent().getExtras() != null) {

            LogUtil.d("eyouPushClick" + mActivity.getIntent().getExtras().getString("ePackage"));
            if (!ZalbeZoUtil.isNullOrEmpty(mActivity.getIntent().getExtras().getString("eTag"))) {
                if (!ZalbeZoUtil.isNullOrEmpty(mActivity.getIntent().getExtras().getString("ePackage"))) {
                    ZalbeZoUtil.getInstance().goGooglePlay(context, mActivity.getIntent().getExtras().getString("ePackage"));
                    // Finishing does not stop the constructor; the remaining setup below still
                    // runs.
                    mActivity.finish();
                } else {
                    EventTracker.getInstance().trackPushClick(mActivity);
                }
            }
        }

        // The advertising id is read on a background thread, so this call returns at once.
        getAdvertId(mActivity);

        GameApi.getInstance().getGoogleAdSdkInfo(mActivity);
    }


    public void newGiftDialog(final Activity activity, String eServicerID, String eCharID, String eUID, String eOrderId) {
        new GiftDialog(activity, eServicerID, eCharID, eUID, eOrderId);
    }

    /**
     * The dialog is kept in a field so permission results can dismiss it later.
     */
    public void showPermissionDialog() {
        startSelectionDialog = new PermissionDialog(mActivity, mPermissions);
    }

    /**
     * startSelectionDialog is null when showPermissionDialog never ran; then there is nothing to
     * dismiss.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Results go to both PermissionGen and PermissionHelper, so requests made through either
        // library receive them.
        PermissionGen.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (startSelectionDialog != null) {
            startSelectionDialog.dismiss();
        }

    }

    public void onPermissionSuccess() {
        // Persisting false stops the constructor from showing the permission dialog on later
        // launches.
        SpUtil.put(mActivity, "PermissionFail", false);
        if (startSelectionDialog != null) {
            startSelectionDialog.dismiss();
        }
    }

    public void onPermissionFail() {
        // The dialog is kept in a field because both button listeners need it to dismiss
        // themselves.
        mMaterialDialog = new MaterialDialog(mActivity)
                .setTitle(mActivity.getString(MResource.getIdByName(mActivity, "string", "permissions_title_faile")))
                .setMessage(mActivity.getString(MResource.getIdByName(mActivity, "string", "permissions_message_faile")))
                .setPositiveButton(mActivity.getString(MResource.getIdByName(mActivity, "string", "permissions_try")), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                        // Retrying asks again for mPermissions with request code 100; the outcome
                        // returns through onRequestPermissionsResult.
                        PermissionGen.with(mActivity)
                                .addRequestCode(100)
                                .permissions(
                                        mPermissions)
                                .request();
                    }
                }).setNegativeButton(mActivity.getString(MResource.getIdByName(mActivity, "string", "permissions_cancel")), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                    }
                });
        mMaterialDialog.show();
    }

    private GoogleSignInClient mGoogleSignInClient = null;

    public void initGoogleLogin() {

        // The client is only built here, not connected; login connects it before showing
        // LoginDialog.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }


    public void initSDK(final Context context) {
        // The update check runs only after the server URL loads; a URL failure and both
        // update-check outcomes are ignored.
        GameApi.getInstance().loadServerUrl(context, new InitCallback() {
            @Override
            public void onUrlLoaded(String gId) {
                GameApi.getInstance().checkUpdate(context, new ActionCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailure() {
                    }
                });
            }

            @Override
            public void onFailure() {
            }
        });

        // The pay object arrives asynchronously here, which is why googlePay may still be null
        // during early calls.
        GameConfig.getInstance(context).setListener(new GooglePayReadyListener() {
            @Override
            public void onReady(EyouGmPay p) {
                googlePay = p;
                LogUtil.d("googlePay" + googlePay);
            }
        });

        // context is cast to Activity here and below, so passing a non-Activity Context throws
        // ClassCastException.
        EventTracker.init((Activity) context);
        initFacebook(context);
        initGoogleLogin();
        // The float is shown only if the activity is not finishing, for example after a push
        // redirect, and the "isShowFloat" preference is "1".
        if (!((Activity) context).isFinishing()) {
            if (FloatManager.getInstance(mActivity) != null) {
                if (SpUtil.get(mActivity, "isShowFloat", "0").equals("1")) {
                    FloatManager.getInstance(mActivity).showDefault();
                }
            }
        }
    }

    public void showSplash(final Activity activity) {
        new SplashView(activity);
    }

    public void googlePay(Activity activity, String eServicerID, String eCharID, String eUID, String itemName, String price, String orderId, String gkey, String callBack) {
        // Ignored while the pay object is not ready or when ClickGuard reports a fast repeated
        // click.
        if (googlePay != null && !ClickGuard.isFastClick()) {
            googlePay.googlePlay(activity, eServicerID, eCharID, eUID, itemName, price, orderId, gkey, callBack);
        }
    }

    /**
     * The dialog receives the current googlePay, which may still be null; the AliPay listener is
     * attached only if one was set.
     */
    public void eyouCNPay(final Activity activity, final PayParam payParam) {
        CnPayDialog cnPayDialog = new CnPayDialog(activity
                , payParam.serverId
                , payParam.roleid
                , payParam.sdkuid
                , payParam.product
                , payParam.amount
                , payParam.cpOrderId
                , payParam.googleSku
                , payParam.ctext, googlePay);
        if (onAliPayListener != null) {
            cnPayDialog.setOnAliPayListener(onAliPayListener);
        }
    }

    /**
     * A null payParam does nothing; otherwise the parameters are validated, a short repeat lock is
     * checked, then payment goes to PayDialog or Google Play billing.
     */
    public void eyouPay(final Activity activity, final PayParam payParam) {
        if (payParam != null) {
            if (payParam.checkParam()) {
                LogUtil.d("time" + TimeUtil.getInstance().getCurrentTime());
                // "locktime" falls back to a fixed timestamp string when nothing is stored.
                String timedb = SpUtil.get(activity, "locktime", "2017-04-9 17:54") + "";
                // Integer.valueOf throws NumberFormatException if getTimeDiff returns non-numeric
                // text.
                int secondDiff = Integer.valueOf(TimeUtil.getInstance().getTimeDiff(timedb, TimeUtil.getInstance().getCurrentTime()));
                // Example: flag "1" for this sdkuid with a difference of 4 shows the error toast
                // and starts no payment; a difference of 6, or flag "0", continues.
                if (SpUtil.get(activity, payParam.sdkuid, "0").equals("1") && secondDiff < 6) {
                    Toast.makeText(mActivity, MResource.getIdByName(mActivity, "string", "paydb_error"), Toast.LENGTH_SHORT).show();
                } else {
                    GameApi.getInstance().checkPayStatus(activity, payParam.roleid, payParam.sdkuid);
                    // Without an "eyoupay" value the method defaults to "egoogle" and uses Google
                    // billing; any other value opens PayDialog.
                    String pay = ZalbeZoUtil.getDatainfo(activity, "eyoupay") == null ? "egoogle" : ZalbeZoUtil.getDatainfo(activity, "eyoupay");
                    EventTracker.getInstance().trackCheckout(mActivity, payParam.amount, payParam.cpOrderId);
                    if (!pay.equals("egoogle")) {
                        PayDialog.open(activity, payParam.serverId, payParam.roleid, payParam.sdkuid, payParam.ctext);
                    } else {
                        // If the pay object is not ready, the Google path does nothing and gives
                        // no feedback.
                        if (googlePay != null) {
                            googlePay.googlePlay(activity, payParam.serverId, payParam.roleid, payParam.sdkuid, payParam.product, payParam.amount, payParam.cpOrderId, payParam.googleSku, payParam.ctext);
                        }
                    }
                }
            } else {
                // Reached when checkParam returns false; no payment starts.
                Toast.makeText(activity, "payParam is null", Toast.LENGTH_SHORT).show();
            }
        }


    }


    public void setOnAliPayListener(AliPayListener onAliPayListener) {
        this.onAliPayListener = onAliPayListener;
    }

    public void setOnMorePayListener(OnMorePayListener onMorePayListener) {
        this.onMorePayListener = onMorePayListener;
    }

    /**
     * The listener is not stored here, so one set before googlePay is ready is dropped and never
     * applied later.
     */
    public void setOnPayDialogListener(CnPayDialog.CnPayDialogListener CnPayListener) {
        if (googlePay != null) {
            googlePay.setOnPayDialogListener(CnPayListener);
        }
    }

    /**
     * Same rule as above: set this only after the pay object is ready, or it has no effect.
     */
    public void setOnGooglePayListener(OnGooglePayListener onGooglePayListener) {
        if (googlePay != null) {
            googlePay.setOnGooglePayListener(onGooglePayListener);
        }
    }


    public void morePay(Activity activity, String eServicerID, String eCharID, String eUID, String eOrderId) {
        if (!ClickGuard.isFastClick()) {
            PayDialog payDialog = new PayDialog(activity, eServicerID, eCharID, eUID, eOrderId);
            // onMorePayListener is whatever setOnMorePayListener last stored, which may be null.
            payDialog.setPayListener(onMorePayListener);
        }
    }

    public void goGooglePlay(final Context activity, final String ePackage) {
        if (!ClickGuard.isFastClick()) {
            ZalbeZoUtil.getInstance().goGooglePlay(activity, ePackage);
        }
    }

    //初始化
    public void initEyouServiceInfo(Activity activity, String eServicerID, String eCharID, String eUID, final OnActiveListener listener) {
        // Fetches active info with the game's id and secret, starts the service, clears
        // "onGetSuccess" so openCustomerService refetches IM credentials, then shows the float for
        // this role.
        GameApi.getInstance().getActiveInfo(activity, GameConfig.getInstance(activity).gameId, GameConfig.getInstance(activity).clientSecret, eServicerID, eCharID, eUID, listener);
        EyouServiceLauncher.startService(activity, eServicerID, eCharID, eUID);
        SpUtil.put(FcmPush.context, "onGetSuccess", false);
        FloatManager.getInstance(activity).hide();
        if (FloatManager.getInstance(activity) != null) {
            if (SpUtil.get(FcmPush.context, "isShowFloat", "0").equals("1")) {
                FloatManager.getInstance(activity).hide();
                FloatManager.getInstance(activity).showForRole(eServicerID, eCharID, eUID);
            }
        }
    }

    /**
     * Unlike the overload above, this does not clear "onGetSuccess" and does not hide the float
     * before showing it for the role.
     */
    public void initEyouServiceInfo(Activity activity, String eServicerID, String eCharID, String eUID, String levelName, final OnActiveListener listener) {
        GameApi.getInstance().getActiveInfo(activity, GameConfig.getInstance(activity).gameId, GameConfig.getInstance(activity).clientSecret, eServicerID, eCharID, eUID, listener);
        EyouServiceLauncher.startServiceWithLevel(activity, eServicerID, eCharID, eUID, levelName);

        if (SpUtil.get(FcmPush.context, "isShowFloat", "0").equals("1")) {
            FloatManager.getInstance(activity).showForRole(eServicerID, eCharID, eUID);
        }
    }

    public void startForGift(Activity activity, String eServicerID, String eCharID, String eUID, String eOrderId) {

        if (!ClickGuard.isFastClick())
            new GiftDialog(activity, eServicerID, eCharID, eUID, eOrderId);
    }


    public void startForGift(Activity activity, String eServicerID, String eCharID, String eUID) {
        if (!ClickGuard.isFastClick())
            new GiftDialog(activity, eServicerID, eCharID, eUID, "");
    }

    /**
     * Stores the flag, logs out of Facebook and hides the float; Google sign-out happens only if
     * the client is currently connected.
     */
    public void setAutoLoginStauts(Context context, boolean isAutoLogin) {
        ZalbeZoUtil.getInstance().setAutoLoginStauts(context, isAutoLogin);
        LoginManager.getInstance().logOut();
        if (FloatManager.getInstance((Activity) context) != null) {
            FloatManager.getInstance((Activity) context).hide();
        }

        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status s) {
                            handleSignOut(s);
                        }

                        protected void handleSignOut(Status s) {
                            LogUtil.d("status" + s);
                        }
                    }
            );
        }
    }

    public void getGooglePrice(ArrayList<String> list, OnQueryPricesListener listener) {
        if (googlePay != null) {
            googlePay.queryPrices(list, listener);
        }
    }

    public Boolean isOpenMorePay(Context context) {

        return ZalbeZoUtil.getInstance().isOpenMorePay(context);
    }

    public Boolean isTWDCurrency(Context context) {

        return ZalbeZoUtil.getInstance().isTWDCurrency(context);
    }

    public void initFacebook(Context context) {
        FacebookSdk.sdkInitialize(context);
        AppEventsLogger.activateApp(context);
        callbackManager = CallbackManager.Factory.create();
    }

    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        // Facebook results are forwarded first, then the pay object gets every result whenever it
        // exists.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (googlePay != null) {
            googlePay.onActivityResult(requestCode, resultCode, data);
        }

        // The Google sign-in result is handled by a newly created LoginDialog, not the one shown
        // earlier.
        if (requestCode == LoginDialog.RC_SIGN_IN) {
            LoginDialog dialog = new LoginDialog();
            dialog.onActivityResult(requestCode, resultCode, data);
        }

        // Every RESULT_OK result, whatever its request code, also goes to AuthResultHandler, and
        // every cancel to onCanceled, including results already handled above.
        if (resultCode == Activity.RESULT_OK) {
            AuthResultHandler handler = new AuthResultHandler(mActivity);
            handler.onActivityResult(requestCode, resultCode, data);
        }

        if (resultCode == Activity.RESULT_CANCELED) {
            AuthResultHandler.onCanceled();
        }
    }


    public void login(Activity activity, OnLoginListener listener) {
        if (mGoogleApiClient != null) {
            // Connecting before LoginDialog opens lets the dialog use the client for Google
            // sign-in.
            mGoogleApiClient.connect();
        }

        new LoginDialog(activity, listener, mGoogleApiClient);

        // After login the float returns to its default position when "isShowFloat" is "1".
        if (FloatManager.getInstance(mActivity) != null) {
            if (SpUtil.get(FcmPush.context, "isShowFloat", "0").equals("1")) {
                FloatManager.getInstance(mActivity).hide();
                FloatManager.getInstance(mActivity).showDefault();
            }
        }
    }

    public void showIM(String serverId, String roleId, String userId) {
        if (ClickGuard.isFastClick()) {
            return;
        }
        // A second call while a token request is pending is dropped until a callback resets the
        // flag.
        if (isimshow) {
            isimshow = false;
            GameApi.getInstance().getImToken(mActivity, serverId, roleId, userId, new ImCallback() {
                @Override
                public void onSuccess() {
                    isimshow = true;
                }

                @Override
                public void onFailure() {
                    isimshow = true;
                }
            });
        }
    }

    public void showGameC() {
    }

    public void openCustomerService(final String serverId, final String roleId, final String userId) {
        // Three paths: "isShowContact" "1" uses showIM; otherwise cached IM credentials are
        // reused, or fresh ones are fetched, cached and used.
        if (SpUtil.get(FcmPush.context, "isShowContact", "0").equals("1")) {
            getInstance().showIM(serverId, roleId, userId);
        } else {
            if ((boolean) SpUtil.get(mActivity, "onGetSuccess", false)) {
                // These keys must match the ones written by the fetch callback below.
                String imacccid = (String) SpUtil.get(mActivity, "imacciud", "");
                String imtoken = (String) SpUtil.get(mActivity, "imtoken", "");
                String imcusid = (String) SpUtil.get(mActivity, "imcusid", "");
                if (ZalbeZoUtil.isNullOrEmpty(imacccid)) {
                    // An empty cached account clears the flag and opens nothing now; the next call
                    // takes the fetch path.
                    SpUtil.put(mActivity, "onGetSuccess", false);
                } else {
                    imlogin(imacccid, imtoken, imcusid);
                }
            } else {
                GameApi.getInstance().getUserPayData(mActivity, serverId, roleId, userId, new ImLoginCallback() {
                    @Override
                    public void onSuccess(String account, String token, String cusid) {
                        // Caching the credentials with the flag set lets later calls skip the
                        // network fetch until the flag is cleared.
                        SpUtil.put(mActivity, "onGetSuccess", true);
                        SpUtil.put(mActivity, "imacciud", account);
                        SpUtil.put(mActivity, "imtoken", token);
                        SpUtil.put(mActivity, "imcusid", cusid);
                        imlogin(account, token, cusid);
                    }

                    @Override
                    public void onFailure() {
                        Toast.makeText(mActivity,
                                MResource.getIdByName(mActivity, "string", "im_buzy"), Toast.LENGTH_SHORT)
                                .show();
                    }
                });
            }
        }
    }

    /**
     * Clears the singleton, stops EYOUService and releases the float; the static activity and
     * callback manager remain set.
     */
    public void onDestroy() {
        LogUtil.d("onDestroy");
        if (googlePay != null) {
            googlePay.onDestroy();
        }
        instance = null;
        ZalbeZoUtil.getInstance().clean();
        mActivity.stopService(new Intent(mActivity, EYOUService.class));
        if (FloatManager.getInstance(mActivity) != null) {
            FloatManager.getInstance(mActivity).hide();
        }
        FloatManager.getInstance(mActivity).release();
    }


    public void levelTrack(Context context, String channel, String level, String server, String Roleid, String claims) {
        // Forwards level data unchanged to EventTracker.
        EventTracker.getInstance().trackLevelAchieved(context, channel, level, server, Roleid, claims);
    }

    public void timeTrack(Context context, String channelid, String coin, String server, String roleid, String times) {
        // Forwards play-time data unchanged to EventTracker.
        EventTracker.getInstance().trackGameTime(context, channelid, coin, server, roleid, times);
    }


    /**
     * A successful login records the account, clears the "open" flag in "usernew" and opens a P2P
     * chat with cusid. Failure and exception both show the same busy toast; a refused login also
     * drops the cached credentials, so the next call fetches new ones.
     */
    public void imlogin(final String account, String token, final String cusid) {
        LoginInfo info = new LoginInfo(account, token);
        RequestCallback<LoginInfo> callback =
                new RequestCallback<LoginInfo>() {

                    @Override
                    public void onSuccess(LoginInfo loginInfo) {
                        AccountStore.setAccount(account);
                        NimUIKit.setAccount(account);
                        LogUtil.d("loginInfo" + loginInfo.toString());
                        // commit writes the flag synchronously before the chat opens.
                        mActivity.getSharedPreferences("usernew", Context.MODE_PRIVATE).edit().putBoolean("open", false).commit();
                        NimUIKit.startChatting(mActivity, cusid, SessionTypeEnum.P2P, null);
                    }

                    @Override
                    public void onFailed(int code) {
                        LogUtil.d("onFailed" + code);
                        // Clearing the flag makes the next openCustomerService fetch new
                        // credentials instead of retrying the cached ones.
                        SpUtil.put(mActivity, "onGetSuccess", false);
                        Toast.makeText(mActivity,
                                MResource.getIdByName(mActivity, "string", "im_buzy"), Toast.LENGTH_SHORT)
                                .show();
                    }

                    @Override
                    public void onException(Throwable exception) {
                        LogUtil.d("onException");
                        Toast.makeText(mActivity,
                                MResource.getIdByName(mActivity, "string", "im_buzy"), Toast.LENGTH_SHORT)
                                .show();
                    }
                };
        // Login is asynchronous; this method returns before any callback runs.
        NIMClient.getService(AuthService.class).login(info)
                .setCallback(callback);
    }

    //adver id
    public void getAdvertId(final Context context) {
        // AdvertisingIdClient.getAdvertisingIdInfo must not run on the main thread, so the lookup
        // runs on a new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdvertisingIdClient.Info idInfo = null;
                try {
                    idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
                } catch (GooglePlayServicesNotAvailableException e1) {
                    // Failures are only printed; no id is stored and nothing is reported to
                    // callers.
                    e1.printStackTrace();
                } catch (GooglePlayServicesRepairableException e1) {
                    e1.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                String advertId = null;
                try {
                    if (idInfo != null) {
                        advertId = idInfo.getId();
                        // String concatenation turns a null id into the text "null" before it is
                        // stored under "advertId".
                        SpUtil.put(context.getApplicationContext(), "advertId", advertId + "");
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }).start();
    }

}
