package com.zalbezo.gp.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.zalbezo.gp.EyouGmPay;
import com.zalbezo.gp.OnFBListener;
import com.zalbezo.gp.OnInitListener;
import com.zalbezo.gp.OnUpGradeListener;
import com.zalbezo.gp.api.GameApi;
import com.zalbezo.gp.listener.ActionCallback;
import com.zalbezo.gp.push.FcmPush;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's general helpers: settings from the application's meta-data, the legacy SDK's
 * constants and addresses, store and app links, images to the gallery, and the legacy screens'
 * calls. getInstance(context) keeps the context the legacy calls without one use.
 */
public class ZalbeZoUtil {
    /** The legacy screens' preferences file (Login, Regist, the gift screens). */
    private static final String LEGACY_PREFS = "MyCount";

    /**
     * Read once when the class loads, from FcmPush.context, so that context must be set before any
     * use of ZalbeZoUtil. A missing meta-data key leaves null.
     */
    public static String GAME_ID = getDatainfo(FcmPush.context, "eyougameid");
    public static String CLIENT_SECRET = getDatainfo(FcmPush.context, "eyouclientsecret");
    public static String CURRENCY_CODE = "USD";
    public static String base64EncodedPublicKey = "GOOGLE_PLAY_PUBLIC_KEY_PLACEHOLDER";
    /** 1 while a Google pay helper is active, 0 when it is torn down or finds unconsumed orders. */
    public static int PAY_STATE = 0;

    /**
     * Each address is the "eyoulegacyurl" meta-data value plus "legacy/" and the lowercased name.
     * A value P gives LOGINURL P + "legacy/loginurl". Without the key, the prefix is the text
     * "null".
     */
    public static String LOGINURL = legacyUrl("LOGINURL");
    public static String REGURL = legacyUrl("REGURL");
    public static String SECOND_REQUEST = legacyUrl("SECOND_REQUEST");
    public static String GOOGLE_ORDER_CHECK = legacyUrl("GOOGLE_ORDER_CHECK");
    public static String ERROR_LOG = legacyUrl("ERROR_LOG");
    public static String FACEBOOK_LIKE = legacyUrl("FACEBOOK_LIKE");
    public static String FACEBOOK_INVITE = legacyUrl("FACEBOOK_INVITE");
    public static String FACEBOOK_ACTIVITE_QUANTITY = legacyUrl("FACEBOOK_ACTIVITE_QUANTITY");
    public static String EYOU_FACEBOOK_STORE = legacyUrl("EYOU_FACEBOOK_STORE");
    public static String EYOU_FACEBOOK_BINDING_VERIFY = legacyUrl("EYOU_FACEBOOK_BINDING_VERIFY");
    public static String VERTIFY_IP = legacyUrl("VERTIFY_IP");
    public static String GET_LOCALCURRENCY = legacyUrl("GET_LOCALCURRENCY");

    private static ZalbeZoUtil instance;
    private Context context;

    public static synchronized ZalbeZoUtil getInstance() {
        if (instance == null) {
            instance = new ZalbeZoUtil();
        }
        return instance;
    }

    /** Also replaces the context kept for the calls below that take none. */
    public static synchronized ZalbeZoUtil getInstance(Context context) {
        // There is one instance, so this replaces the context for every holder of it.
        getInstance().context = context;
        return instance;
    }

    private static String legacyUrl(String name) {
        // Locale.US keeps the lowercasing the same on every device, whatever the user's language,
        // so "VERTIFY_IP" always gives "vertify_ip".
        return getDatainfo(FcmPush.context, "eyoulegacyurl") + "legacy/" + name.toLowerCase(Locale.US);
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /** A value of the application's meta-data, or null when it is absent. */
    public static String getDatainfo(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest has no meta-data at all. A number or boolean
            // value comes back as its text: 123 gives "123".
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Joins the parameters as key=value pairs with "&". */
    public static String spliceParam(Map<String, String> params) {
        // Values are not URL-encoded, and the pairs follow the map's iteration order. A null value
        // appears as "key=null".
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return text.toString();
    }

    public static Bitmap getViewBitmap(View view) {
        // The view must already be laid out, because createBitmap throws for a width or height of
        // 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Saves the picture under the shared Pictures folder and has the gallery scan it. */
    public static void saveImageToGallery(Context context, Bitmap bitmap) {
        saveToGallery(context, bitmap, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                System.currentTimeMillis() + ".jpg");
    }

    /** Saves the picture as sharePic/share.jpg on external storage, the file ShareDialog2 shares. */
    public static void saveShareImageToGallery(Context context, Bitmap bitmap) {
        // The same name every time, so each save overwrites the previous share picture.
        saveToGallery(context, bitmap, new File(Environment.getExternalStorageDirectory(), "sharePic"), "share.jpg");
    }

    private static void saveToGallery(Context context, Bitmap bitmap, File dir, String name) {
        // If the folder cannot be made, opening the file below fails and the error is only logged.
        dir.mkdirs();
        File file = new File(dir, name);
        // Quality 100. The stream is closed before the scan is requested.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            LogUtil.e("saveToGallery " + e);
            return;
        }
        // Sent only after a successful write, so the gallery lists a complete file.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    /** Opens the package's page in the Play Store app, or on the web store without it. */
    public void goGooglePlay(Context context, String packageName) {
        // context should be an Activity. Starting an activity from another context without
        // FLAG_ACTIVITY_NEW_TASK throws.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // Restricted to the Play Store app. Without that app, startActivity throws and the web
        // page opens instead.
        intent.setPackage("com.android.vending");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // If nothing can open the web page either, ActivityNotFoundException reaches the
            // caller.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public void goGooglePlay(String packageName) {
        // Uses the kept context, so getInstance(context) must have set it first.
        goGooglePlay(context, packageName);
    }

    /** Opens the app when it is installed, otherwise its store page. */
    public boolean isAppInstalled(Context context, String packageName) {
        // Starts an activity either way. The result only says which one.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch != null) {
            context.startActivity(launch);
            return true;
        }
        goGooglePlay(context, packageName);
        return false;
    }

    /** Opens the link in the Facebook app when it is installed, otherwise in the browser. */
    public void openFacebookApp(Context context, String link) {
        Uri uri = Uri.parse(link);
        try {
            // Only checks that the Facebook app is installed, then wraps the link for it.
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            uri = Uri.parse("fb://facewebmodal/f?href=" + link);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.d("no Facebook app");
        }
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /** Switches the SDK's automatic login (stored "flag2") on or off. */
    public void setAutoLoginStauts(Context context, boolean isAutoLogin) {
        // Stored in the SDK's own SpUtil file, not the legacy MyCount file that the other overload
        // writes.
        SpUtil.put(context, "flag2", isAutoLogin);
    }

    /** The legacy Login's automatic login ("flag2" in its preferences). */
    public void setAutoLoginStauts(boolean isAutoLogin) {
        // Written to the kept context's legacy file. commit writes synchronously.
        context.getSharedPreferences(LEGACY_PREFS, Context.MODE_PRIVATE).edit().putBoolean("flag2", isAutoLogin).commit();
    }

    /** Whether the server has opened the extra (web) payments for this game. */
    public Boolean isOpenMorePay(Context context) {
        return GameApi.getInstance().isPaymentEnabled(context);
    }

    /** Whether the local currency (TWD) is used: stored "localc" "1", also stored when not detected. */
    public Boolean isTWDCurrency(Context context) {
        return "1".equals(SpUtil.get(context, "localc", "1"));
    }

    /** Drops the instance and the context it keeps. */
    public void clean() {
        instance = null;
    }

    /** Creates the Google pay helper and hands it to the listener. */
    public void init(OnInitListener listener) {
        // The helper is built on the kept context.
        listener.initGooglePay(new EyouGmPay(context));
    }

    /** The legacy upgrade check: GameApi.checkUpdate, an update prompt reported as success. */
    public void getUpGradeGame(final OnUpGradeListener listener) {
        GameApi.getInstance().checkUpdate(context, new ActionCallback() {
            @Override
            public void onSuccess() {
                listener.success();
            }

            @Override
            public void onFailure() {
                listener.faile();
            }
        });
    }

    /**
     * Counts the role's open Facebook events (share, invite, like; a like already made on this
     * device not counted), keeps the count as "quantity" in the legacy preferences and reports it.
     */
    public void getFacebookQuantity(String serverid, String roleid, String uid, final OnFBListener listener) {
        // Taken now so the callback writes to the same file after the answer arrives.
        final SharedPreferences preferences = context.getSharedPreferences(LEGACY_PREFS, Context.MODE_PRIVATE);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("Client_id", GAME_ID);
        map.put("Client_secret", CLIENT_SECRET);
        map.put("uid", uid);
        map.put("serverid", serverid);
        map.put("roleid", roleid);
        // The answer arrives on the main thread. The listener is called only when Status is "1";
        // on error or any other status it is never called.
        EyouHttpUtil.post(FACEBOOK_ACTIVITE_QUANTITY, map, new EyouCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.d("getFacebookQuantity error " + e);
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject json = new JSONObject(response);
                    if ("1".equals(json.optString("Status"))) {
                        int quantity = 0;
                        // Each of Share, Invite and Like that is "1" adds one. Share "1", Invite
                        // "0", Like "1" with isLiked set gives 1.
                        for (String event : new String[]{"Share", "Invite", "Like"}) {
                            if ("1".equals(json.optString(event))) {
                                quantity++;
                            }
                        }
                        if (preferences.getBoolean("isLiked", false)) {
                            // So the count ranges from -1 to 3, since isLiked subtracts whatever
                            // Like is.
                            quantity--;
                        }
                        // Committed before the listener runs, so a listener reading "quantity"
                        // sees the new value.
                        preferences.edit().putInt("quantity", quantity).commit();
                        listener.FbCountCallBack(quantity);
                    }
                } catch (JSONException e) {
                    // A body that is not JSON is only printed, and the listener is not called.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * After a legacy login: keeps the name and the encrypted password for the legacy Login to
     * fill in, then uploads the device information (GameApi.collectDeviceInfo).
     */
    public void getAdvertisingId(String userName, String password, String uid) {
        // With a null or empty name nothing is stored, but the device information is still
        // uploaded below.
        if (!isNullOrEmpty(userName)) {
            String encrypted = "";
            try {
                // If encryption fails, the name is stored with an empty password.
                encrypted = new AESEncode().encrypt(password);
            } catch (Exception e) {
                e.printStackTrace();
            }
            context.getSharedPreferences(LEGACY_PREFS, Context.MODE_PRIVATE).edit()
                    .putString("username", userName).putString("password", encrypted).commit();
        }
        GameApi.getInstance().collectDeviceInfo(context, GAME_ID, userName, password, uid);
    }
}
