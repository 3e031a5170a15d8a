/*
 * Wraps the SDK's HTTP calls to the game server: each public method builds a form map, posts it
 * through HttpUtil, parses the JSON reply and either calls a listener or writes flags into SpUtil
 * preferences. Most URLs are GameConfig's base URL plus an endpoint path, so loadServerUrl has to
 * run first; it probes mirror URLs in order and sets that base. getActiveInfo and checkUpdate
 * store server switches that the is...Enabled/Done readers turn into booleans, and
 * collectDeviceInfo caches device identifiers that checkPayStatus later reads back. One lazily
 * created instance holds the only mutable field, useBackupUrl.
 */
package com.zalbezo.gp.api;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.appsflyer.AppsFlyerLib;
import com.zalbezo.gp.listener.ActionCallback;
import com.zalbezo.gp.listener.BindCallback;
import com.zalbezo.gp.listener.ImCallback;
import com.zalbezo.gp.listener.ImCheckCallback;
import com.zalbezo.gp.listener.ImLoginCallback;
import com.zalbezo.gp.listener.InitCallback;
import com.zalbezo.gp.listener.OnAccountCreatedListener;
import com.zalbezo.gp.listener.OnAccountLoginListener;
import com.zalbezo.gp.listener.OnActiveListener;
import com.zalbezo.gp.listener.OnBindPhoneListener;
import com.zalbezo.gp.listener.OnFacebookBindListener;
import com.zalbezo.gp.listener.OnFacebookLineListener;
import com.zalbezo.gp.listener.OnFindPasswordListener;
import com.zalbezo.gp.listener.OnGoogleLoginListener;
import com.zalbezo.gp.listener.OnPwdEditListener;
import com.zalbezo.gp.listener.OnShareInfoListener;
import com.zalbezo.gp.listener.SendCodeCallback;
import com.zalbezo.gp.model.FacebookEntity;
import com.zalbezo.gp.ui.AuthResultHandler;
import com.zalbezo.gp.ui.DialogHelper2;
import com.zalbezo.gp.utils.ZalbeZoUtil;
import com.zalbezo.gp.utils.AESEncode;
import com.zalbezo.gp.utils.HttpCallback;
import com.zalbezo.gp.utils.HttpUtil;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MapUploader;
import com.zalbezo.gp.utils.Md5Utils;
import com.zalbezo.gp.utils.SpUtil;
import com.zalbezo.gp.utils.TimeUtil;
import com.facebook.AccessToken;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.iid.FirebaseInstanceId;
import com.nostra13.universalimageloader.utils.L;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主要接口
 */
public class GameApi {

    /**
     * The single shared instance, created on the first getInstance call and reused after that.
     */
    private static GameApi instance = null;
    public static final Uri FACEBOOK_ATTRIBUTION_URI = Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider");
    /**
     * Lets loadServerUrl fetch a fresh mirror list from the backup endpoint once. It is cleared
     * after a successful fetch, so a second full round of failures ends in callback.onFailure
     * instead of another lookup. Because the object is a singleton, this holds for the life of the
     * instance.
     */
    private boolean useBackupUrl =true;
    /**
     * 获取操作对象
     */
    public static GameApi getInstance(){
        // The outer null check skips locking once the instance exists. The inner check covers two
        // threads that both saw null: only the first to take the lock builds the object.
        if (instance == null){
            synchronized (GameApi.class){
                if (instance == null){
                    instance = new GameApi();
                }
            }
        }
        return instance;
    }


    /**
     * @desc 检查是否绑定手机
     */
    public void checkBindPhone(final Context context, String serverid, String roleid, String uid, final ImCheckCallback listener){
        // Decides between three outcomes from lowercase "status" and "code". Status "1" with code
        // "100" means bound. Any other status with code "109" means not bound. Everything else
        // counts as failed. For example {"status":"0","code":"109"} calls onNotBound. optString
        // returns "" for a missing key, so a reply that uses the capitalised "Status"/"Code" of
        // the other endpoints ends in onFailed.
        Map<String, String> params = new HashMap<>();
        params.put("Client_id", GameConfig.getInstance(context).gameId);
        params.put("serverid",serverid);
        params.put("roleid",roleid);
        params.put("uid",uid);

        // The base URL and the path are joined with no separator. The backup branch of
        // loadServerUrl appends "/" to each mirror it stores so that this join yields a full path.
        HttpUtil.postForm(GameConfig.getInstance(context).getBaseUrl() + GameConfig.getInstance(context).checkBindPhonePath, params, new HttpCallback() {
            @Override
            public void onResponse(String responseString, int id) {
                LogUtil.d("checkbindphone response:" + responseString);
                try {
                    JSONObject json = new JSONObject(responseString);
                    String Status = json.optString("status");
                    String Code = json.optString("code");
                    // A status of "1" paired with any code other than "100" is treated as failed,
                    // not as not bound.
                    if (Status.equals("1")) {
                        if (Code.equals("100")) {
                            listener.onBound();
                        } else {
                            listener.onFailed();
                        }
                    }else {
                        if (Code.equals("109")){
                            listener.onNotBound();
                        }else {
                            listener.onFailed();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call call, Exception e, int id) {
                listener.onFailed();
            }

        });
    }

    /**
     * @desc 获取按钮分享信息
     */
    public void getShareInfo(final Context context, final OnShareInfoListener listener){
        // Only the game id is posted. The share fields are read from the reply's "info" value.
        Map<String, String> params = new HashMap<>();
        params.put("Client_id", GameConfig.getInstance(context).gameId);
        HttpUtil.postForm(GameConfig.getInstance(context).getBaseUrl() + GameConfig.getInstance(context).buttonSharePath, params, new HttpCallback() {
            @Override
            public void onResponse(String responseString, int id) {
                LogUtil.d("getImUser response:" + responseString);
                try {
                    JSONObject json = new JSONObject(responseString);
                    String Status = json.optString("Status");
                    String Code = json.optString("Code");
                    if (Status.equals("1")) {
                        String info = json.optString("info");
                        // optString returns a nested object as its JSON text, so parsing it again
                        // works whether the server sends info as an object or as a string.
                        JSONObject jsonInfo = new JSONObject(info);
                        String sharepic = jsonInfo.optString("sharepic");
                        String content = jsonInfo.optString("content");
                        String url = jsonInfo.optString("url");
                        String appurl = jsonInfo.optString("appurl");
                        // appurl is saved in preferences under "appurl" before the listener runs,
                        // so later code can read it without another request.
                        SpUtil.put(context,"appurl",appurl);
                        listener.onSuccess(sharepic,content,url,appurl);
                    } else {
                        // A non-"1" status is reported with the same text as a transport failure,
                        // so the listener cannot tell the two apart.
                        listener.onFailure("Network connection error");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call call, Exception e, int id) {
                listener.onFailure("Network connection error");
            }
        });
    }

    /**
     * @desc 获取服务器url地址
     */
    public void loadServerUrl(final Context context, final InitCallback callback) {
        // Probes up to three candidate base URLs in order. Candidate N comes from preference key
        // "urllistN" and falls back to entry N of GameConfig's built-in list, so the list must
        // hold at least three entries. The first probe is a GET; the later ones are POSTs.
        final String url = (String) SpUtil.get(context, "urllist0", GameConfig.getInstance(context).getUrlList().get(0));
        HttpUtil.get(url, new HttpCallback() {
            @Override
            public void onResponse(String responseString, int id) {
                LogUtil.d("chenggong");
                // The reply body is not inspected. Any HTTP response marks the URL as reachable,
                // and it becomes the base for every later request.
                GameConfig.getInstance(context).setBaseUrl(url);
                callback.onUrlLoaded(url);
            }

            @Override
            public void onFailure(Call call, Exception e, int id) {
                LogUtil.d("shibai" + e);
                //组装url
                final String url = (String) SpUtil.get(context, "urllist1", GameConfig.getInstance(context).getUrlList().get(1));
                HttpUtil.post(url, new HttpCallback() {
                    @Override
                    public void onResponse(String responseString, int id) {
                        LogUtil.d("chenggong222");
                        GameConfig.getInstance(context).setBaseUrl(url);
                        callback.onUrlLoaded(url);
                    }

                    @Override
                    public void onFailure(Call call, Exception e, int id) {
                        // The third candidate is tried only after both earlier candidates fail.
                        final String url = (String) SpUtil.get(context, "urllist2", GameConfig.getInstance(context).getUrlList().get(2));
                        HttpUtil.post(url, new HttpCallback() {
                            @Override
                            public void onResponse(String responseString, int id) {
                                GameConfig.getInstance(context).setBaseUrl(url);
                                callback.onUrlLoaded(url);
                            }

                            @Override
                            public void onFailure(Call call, Exception e, int id) {
                                // Only when all three candidates fail, and only while useBackupUrl
                                // is still true, is the backup endpoint asked for a new set of
                                // three URLs.
                                if (useBackupUrl){
                                    HttpUtil.post(GameConfig.getInstance(context).stApiUrl, new HttpCallback() {
                                        @Override
                                        public void onResponse(String responseString, int id) {
                                            LogUtil.d("BURL"+responseString);
                                            try {
                                                JSONObject json= new JSONObject(responseString);
                                                String status = json.optString("status");
                                                if (status.equals("1")) {
                                                    String url1 = json.optString("url1");
                                                    String url2 = json.optString("url2");
                                                    String url3 = json.optString("url3");
                                                    // Whether to add "/" is decided from url1 alone, and
                                                    // the same suffix is then appended to all three
                                                    // URLs. For example, a url1 ending in "api" becomes
                                                    // "api/" and gets the slash, while a url1 already
                                                    // ending in "/" leaves all three unchanged.
                                                    String slash =url1.endsWith("/")?"":"/";
                                                    LogUtil.d("BURL111"+url1+slash);
                                                    List<String> urlList = new ArrayList<>();
                                                    urlList.add(0,url1+slash);
                                                    urlList.add(1,url2+slash);
                                                    urlList.add(2,url3+slash);
                                                    // The new URLs go both to preferences, so the next
                                                    // launch probes them first, and into GameConfig's
                                                    // list, so the fallbacks match.
                                                    SpUtil.put(context, "urllist0", url1+slash);
                                                    SpUtil.put(context, "urllist1", url2+slash);
                                                    SpUtil.put(context, "urllist2", url3+slash);
                                                    GameConfig.getInstance(context).setUrlList(urlList);
                                                    // Restarts the whole probe chain with the new URLs.
                                                    // After that, useBackupUrl is cleared so that a
                                                    // further total failure reports onFailure rather
                                                    // than fetching the backup list again.
                                                    loadServerUrl(context,callback);
                                                    useBackupUrl =false;
                                                } else {
                                                    // A backup reply whose status is not "1" ends the
                                                    // chain; the stored URL list is left unchanged.
                                                    callback.onFailure();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }

                                        @Override
                                        public void onFailure(Call call, Exception e, int id) {
                                            callback.onFailure();
                                        }
                                    });
                                } else {
                                    callback.onFailure();
                                }
                            }
                        });
                    }
                });

            }
        });
    }

    /**
     * @desc 获取IM用户信息
     */
    public void getUserPayData(final Context context,String serverid, String roleid, final String uid, final ImLoginCallback listener){
        // The request is signed with the MD5 of gameId + time + uid + a constant suffix, where
        // time is in milliseconds. With gameId "7", time "1000" and uid "42", the hashed text
        // starts "7100042". The server must build the same string, so the order matters. roleid
        // and serverid are sent but are not part of the signature.
        Map<String, String> params = new HashMap<>();
        String time = System.currentTimeMillis() + "";
        String aesString = GameConfig.getInstance(context).gameId + time + uid + "SIGN_SALT_PLACEHOLDER";
        params.put("gameid", GameConfig.getInstance(context).gameId);
        params.put("uid", uid);
        params.put("roleid",roleid);
        params.put("serverid",serverid);
        params.put("time", time);
        params.put("sign", Md5Utils.md5(aesString));
        LogUtil.d("aesString" + params);
        HttpUtil.postForm(GameConfig.getInstance(context).getBaseUrl() + GameConfig.getInstance(context).getImUserPath, params, new HttpCallback() {
            @Override
            public void onResponse(String responseString, int id) {
                LogUtil.d("getImUser response:" + responseString);
                try {
                    JSONObject json = new JSONObject(responseString);
                    // All reply fields are read with optString before the status check, so on
                    // success any missing field reaches the listener as "".
                    String Status = json.optString("Status");
                    String Code = json.optString("Code");
                    String userAccid = json.optString("user_accid");
                    String token = json.optString("token");
                    String cus_service = json.optString("cus_service");
                    if (Status.equals("1")) {
                        listener.onSuccess(userAccid,token,cus_service);
                    } else {
                        listener.onFailure();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call call, Exception e, int id) {
                listener.onFailure();
            }
        });
    }

    /**
     * @desc 修改密码
     */
    public void changePassword(final Context context, String uid, String area, String phone, String oldPassword, String newPassword, String token, String code, final OnPwdEditListener listener){
        // No signature is built. The old and new passwords are posted as given, not passed through
        // encryptPassword as nativeLogin does.
        Map<String, String> params = new HashMap<>();
        String time = System.currentTimeMillis() + "";
        params.put("area", area);
        params.put("uid", uid);
        params.put("phone", phone);
        params.put("old_pwd", oldPassword);
        params.put("new_pwd", newPassword);
        params.put("token", token);
        params.put("code", code);
        HttpUtil.postForm(GameConfig.getInstance(context).getBaseUrl() + GameConfig.getInstance(context).editPwdPath, params, new HttpCallback() {
            @Override
            public void onResponse(String responseString, int id) {
                LogUtil.d("editPwd response:" + responseString);
                try {
                    JSONObject json = new JSONObject(responseString);
                    String Status = json.optString("Status");
                    String Code = json.optString("Code");
                    String uid = json.optString("uid");
                    String info = json.optString("info");
                    // On success the listener receives the server Code; on failure it receives the
                    // server's "info" text, or a fixed message when the network call fails.
                    if (Status.equals("1")) {
                        listener.onSuccess(Code);
                    } else {

                        listener.onFailure(info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call call, Exception e, int id) {
                listener.onFailure("Network connection error");
            }

        });
    }

    /**
     * @desc 绑定手机
     */
    public void bindPhone(final Context context, String serverid, String roleid, String uid, String area, String phone, String token, String vcode, final OnBindPhoneListener listener){
        // Posts the phone, area, token and verification code together with the game id and role
        // identity. There is no signature.
        Map<String, String> params = new HashMap<>();
        String time = System.currentTimeMillis() + "";
        params.put("gameid", GameConfig.getInstance(context).gameId);
        params.put("serverid",serverid);
        params.put("roleid",roleid);
        params.put("uid",uid);
        params.put("phone", phone);
        params.put("token", token);
        params.put("code", vcode);
        params.put("area", area);
        LogUtil.d("aesString" + params);
        HttpUtil.postForm(GameConfig.getInstance(context).getBaseUrl() + GameConfig.getInstance(context).bindPhonePath, params, new HttpCallback() {
            @Override
            public void onResponse(String responseString, int id) {
                LogUtil.d("bindPhone response:" + responseString);
                try {
                    JSONObject json = new JSONObject(responseString);
                    String Status = json.optString("Status");
                    String Code = json.optString("Code");
                    String info = json.optString("info");
                    if (Status.equals("1")) {
                        listener.onSuccess(Code);
                    } else {
                        // Server failures pass both the Code and the info text, so callers can
                        // tell failure reasons apart.
                        listener.onFailure(Code, info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call call, Exception e, int id) {
                // A transport failure is reported with code "101", which the server may also
                // return as a real code.
                listener.onFailure("101", "No network, please check");
            }

        });
    }

    /**
     * @desc 获取验证码
     */
    public void getPhoneCode(final Context context, String uid, String phone, String area, final SendCodeCallback listener){
        // The signature is the MD5 of area + phone + uid + a constant suffix, an order that
        // differs from the insertion order of the parameters. With area "86", phone "123" and uid
        // "9", the hashed text starts "861239".
        Map<String, String> params = new HashMap<>();
        String time = System.currentTimeMillis() + "";
        String aesString = area + phone + uid + "SIGN_SALT_PLACEHOLDER";
        params.put("uid", uid);
        params.put("phone", phone);
        params.put("area", area);
        params.put("sign", Md5Utils.md5(aesString));
        LogUtil.d("aesString" + params);
        HttpUtil.postForm(GameConfig.getInstance(context).getBaseUrl() + GameConfig.getInstance(context).getPhoneCodePath, params, new HttpCallback() {
            @Override
            public void onResponse(String responseString, int id) {
                LogUtil.d("getPhonecode response:" + responseString);
                try {
                    JSONObject json = new JSONObject(responseString);
                    String Status = json.optString("Status");
                    String Code = json.optString("Code");
                    String token = json.optString("token");
                    String info = json.optString("info");
                    if (Status.equals("1")) {
                        // Passes back the server's token. bindPhone and changePassword each send a
                        // "token" field alongside the code the user enters.
                        listener.onSuccess(token);
                    } else {
                        listener.onFailure(info);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call call, Exception e, int id) {
                listener.onFailure("No network, please check");
            }

        });
    }

    /**
     * @desc 绑定账号
     */
    public void bindAccount(Context context, String Userid, String Username, String Password, String OldUsername, String OldPassword, final BindCallback listener){
        // Posts the new and old username/password pairs in plain form to coverPath, with no
        // signature.
        Map<String, String> params = new HashMap<>();
        params.put("Userid", Userid);
        params.put("Username", Username);
        params.put("Password", Password);
        params.put("OldUsername", OldUsername);
        params.put("OldPassword", OldPassword);
        LogUtil.d("getUserBind" + params);
        HttpUtil.postForm(GameConfig.getInstance(context).getBaseUrl() + GameConfig.getInstance(context).coverPath, params, new HttpCallback() {
            @Override
            public void onResponse(String responseString, int id) {
                LogUtil.d("getPhonecode response:" + responseString);
                try {
                    JSONObject json = new JSONObject(responseString);
                    String Status = json.optString("Status");
                    String Code = json.optString("Code");
                    // On success the listener receives the Status string itself, which is always
                    // "1" at this point. Server failures pass the Code instead.
                    if (Status.equals("1")) {
                        listener.onSuccess(Status);
                    } else {
                        listener.onFailure(Code);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call call, Exception e, int id) {
                listener.onFailure("No network, please check");
            }
        });
    }
    /**
     * @desc     获取谷歌广告配置
     */
    public void getGoogleAdSdkInfo(final Context context){
        // Sends the game id, client secret and OS name. The method takes no listener, so callers
        // learn nothing about the outcome.
        Map<String, String> params = new HashMap<>();
        params.put("Client_id", GameConfig.getInstance(context).gameId);
        params.put("Client_secret", GameConfig.getInstance(context).clientSecret);
        params.put("OS","android");
        HttpUtil.postForm(GameConfig.getInstance(context).getBaseUrl() + GameConfig.getInstance(context).googleSdkPath, params, new HttpCallback() {
            @Override
            public void onResponse(String responseString, int id) {
                LogUtil.d("googleadsdk response:" + responseString);
                try {
                    JSONObject json = new JSONObject(responseString);
                    String Status = json.optString("Status");
                    if (Status.equals("1")) {
                        String g_id = json.optString("g_id");
                        String g_label = json.optString("g_label");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call call, Exception e, int id) {

            }
        });
    }
    /**
     * @desc    检查支付锁定状态
     */
    public void checkPayStatus(final Context context, String roleid, final String userid){
        // hdid is the device id that collectDeviceInfo stored under "android_device_id", or "" if
        // nothing has been stored yet. The +"" turns the stored value into a String.
        Map<String, String> params = new HashMap<>();
        String hdid = SpUtil.get(context,"android_device_id","")+"";
        String time = System.currentTimeMillis() + "";
        // The signature covers gameId + hdid + roleid + time + userid + clientSecret. The secret
        // is only hashed, never sent, so the server must know it already to check the sign.
        final String aesString = GameConfig.getInstance(context).gameId + hdid+ roleid + time + userid + GameConfig.getInstance(context).clientSecret;
        params.put("gameid", GameConfig.getInstance(context).gameId);
        params.put("userid", userid);
        params.put("roleid", roleid);
        params.put("hdid", hdid);
        params.put("time", time);
        params.put("sign", Md5Utils.md5(aesString));
        LogUtil.d("aesString" + params);
        LogUtil.d("MD5Utils" + Md5Utils.md5(aesString));
        LogUtil.d("ss" + GameConfig.getInstance(context).getBaseUrl() + GameConfig.getInstance(context).payPath);
        HttpUtil.postForm(GameConfig.getInstance(context).getBaseUrl() + GameConfig.getInstance(context).payPath, params, new HttpCallback() {
            @Override
            public void onResponse(String responseString, int id) {
                LogUtil.d("checkPay response:" + responseString);
                try {
                    JSONObject json = new JSONObject(responseString);
                    String Status = json.optString("Status");
                    String isLock = json.optString("Islock");
                    if (Status.equals("1")) {
                        // A lock stores the current time under "locktime" and "1" under a key
                        // equal to the userid itself, so the lock flag is kept per user. An
                        // unlocked reply writes nothing, so a lock stored earlier stays in place.
                        if (isLock.equals("1")){
                            SpUtil.put(context, "locktime", TimeUtil.getInstance().getCurrentTime());
                            SpUtil.put(context, userid, isLock);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(Call call, Exception e, int id) {

            }

        });
    }

    /**
     * @desc 游戏注册
     */
    public void register(Context context, String username, String password, String email , final OnAccountCreatedListener listener){
        // The password is posted as given, not encrypted, along with the client id and secret from
        // GameConfig.
        Map<String, String> params = new HashMap<>();
        params.put("Username",username);
        params.put("Password",password);
        params.put("Email", email );
        params.put("Os", "1");
        params.put("Client_id", GameConfig.getInstance(context).gameId);
        params.put("Client_secret", GameConfig.getInstance(context).clientSecret);
        HttpUtil.postForm(GameConfig.getInstance(context).getBaseUrl() + GameConfig.getInstance(context).regPath, params, new HttpCallback() {
            @Override
            public void onResponse(String responseString, int id) {
                try {
                    JSONObject json = new JSONObject(responseString);
                    // getString throws when "Status" or "Code" is missing. The catch below then
                    // reports the exception text, so the listener is still called.
                    String status = json.getString("Status");
                    String code = json.getString("Code");
                    // Success needs both Status "1" and Code "100". Any other pair passes the Code
                    // to onFailure.
                    if ("1".equals(status) && "100".equals(code) ){
                        String uid = json.optString("Uid");
                        listener.onSuccess(uid);
                    } else {
                        listener.onFailure(code);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFailure(e.toString());
                }
            }

            @Override
            public void onFailure(Call call, Exception e, int id) {
                listener.onFailure(e.toString());
            }

        });
    }
    /**
     * @desc 游戏本地账号登录
     */

    public void nativeLogin(Context context, String gameId, String clientSecret, String username, String password, final OnAccountLoginListener listener) {
        // The game id and secret come from the caller rather than from GameConfig.
        Map<String, String> params = new HashMap<>();
        params.put("Client_id", gameId);
        params.put("Client_secret", clientSecret);
        params.put("Username", username);
        // The password is AES-encrypted by encryptPassword. If encryption throws, an empty string
        // is sent.
        params.put("Password", encryptPassword(password) );
        params.put("android_id", getAndroidId(context));
        params.put("os", "1");
        HttpUtil.postForm(GameConfig.getInstance(context).getBaseUrl() + GameConfig.getInstance(context).authorizePath, params, new HttpCallback() {
            @Override
            public void onResponse(String responseString, int id) {
                LogUtil.d("原生登录接口:" + responseString);
                try {
                    JSONObject json = new JSONObject(responseString);
                    String status = json.getString("Status");
                    String code = json.getString("Code");
                    String uid = json.optString("Uid");
                    // The uid is read before the check, but it is handed over only when Status is
                    // "1" and Code is "100".
                    if ("1".equals(status) && "100".equals(code)) {
                        listener.onSuccess(uid);
                    } else {
                        listener.onFailure(code);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFailure(e.toString());
                }
            }

            @Override
            public void onFailure(Call call, Exception e, int id) {
                listener.onFailure(e.toString());

            }
        });
    }
    /**
     * @desc    获取IM token
     */
    public void getImToken(final Activity activity, String serverid, final String roleid, final String userid , final ImCallback listener){
        // rTime is in whole seconds, unlike the milliseconds used by getUserPayData. For example,
        // 1700000000123 ms becomes "1700000000".
        String rTime = String.valueOf(System.currentTimeMillis() / 1000);
        final Map<String, String> params = new HashMap<>();
        // The signature covers gameId + androidId + roleid + rTime + serverid + userid + a
        // constant suffix. trim() removes only whitespace at the ends of the whole string before
        // hashing.
        String aesString = GameConfig.getInstance(activity).gameId + getAndroidId(activity) + roleid + rTime +serverid + userid + "IM_SECRET_KEY_PLACEHOLDER";
        params.put("userid", userid);
        params.put("serverid", serverid);
        params.put("roleid", roleid);
        params.put("hdinfo", getAndroidId(activity));
        params.put("gameid", GameConfig.getInstance(activity).gameId);
        params.put("rtime", rTime);
        params.put("sign", Md5Utils.md5(aesString.trim()));
        // Goes to the full imTokenUrl from GameConfig, not to base URL plus path, so it does not
        // depend on loadServerUrl.
        HttpUtil.postForm(GameConfig.getInstance(activity).imTokenUrl, params, new HttpCallback()
        {
            @Override
            public void onResponse(String responseString, int id) {
                LogUtil.d("getIMTonken: " + responseString);
                try {
                    JSONObject json = new JSONObject(responseString);
                    String status = json.getString("status");
                    String code = json.getString("code");
                    String token = json.optString("token");
                    if ("1".equals(status) && "100".equals(code)){
                        // The listener is told about success first. Then AuthResultHandler.handle
                        // gets the activity, the role identity and the token just issued.
                        listener.onSuccess();
                        AuthResultHandler.handle(activity,serverid,roleid,userid,token,"");
                    }else{
                        listener.onFailure();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call call, Exception e, int id) {
                listener.onFailure();
            }

        });
    }
    /**
     * @desc 谷歌账号登录
     */

    public void googleLogin(final Context context,final String accesstoken, GoogleSignInAccount acct, final OnGoogleLoginListener listener) {
        // rTime is in seconds, as in getImToken.
        String rTime = String.valueOf(System.currentTimeMillis() / 1000);
        Map<String, String> params = new HashMap<>();
        // The signature is layered: the Google account id + gameId + rTime is first AES-encrypted
        // by encryptPassword, and the result is then MD5-hashed. With id "5", gameId "7" and rTime
        // "100", the text "57100" is encrypted and then hashed.
        String aesString =encryptPassword(acct.getId()+GameConfig.getInstance(context).gameId+rTime);
        LogUtil.d("aesString" + aesString);
        params.put("userid", acct.getId());
        params.put("usermail", acct.getEmail());
        params.put("android_id", getAndroidId(context));
        params.put("os", "1");
        params.put("gameid",GameConfig.getInstance(context).gameId);
        params.put("time", rTime);
        params.put("sign", Md5Utils.md5(aesString.trim()));
        HttpUtil.postForm(GameConfig.getInstance(context).getBaseUrl() + GameConfig.getInstance(context).googleLoginPath, params, new HttpCallback() {
            @Override
            public void onResponse(String responseString, int id) {
                LogUtil.d("谷歌登录接口: " + responseString);
                try {
                    JSONObject json = new JSONObject(responseString);
                    String status = json.optString("Status");
                    String isnew = json.optString("isnew");
                    String sdkuid = json.optString("Sdkuid");
                    // On Status "1" the listener receives the SDK uid and the "isnew" marker. On
                    // any other status it receives the whole reply body.
                    if (status.equals("1")) {
                        listener.onSuccess(sdkuid,isnew);
                    } else {
                        listener.onFailure(responseString);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call call, Exception e, int id) {
                listener.onFailure(e.toString());

            }
        });
    }
    /**
     * @desc Facebook关联接口
     */
    public void facebookBind(final Context context, final String clientId, final String clientSecret, final OnFacebookBindListener listener) {
        // This is a two-step flow. First it fetches the Graph API ids_for_business list with the
        // current Facebook access token, then posts those ids to the game server. It requires a
        // logged-in Facebook session, since getCurrentAccessToken returns null without one.
        String url =GameConfig.getInstance(context).graphUrl + "me/ids_for_business?" +
                "access_token=" + AccessToken.getCurrentAccessToken().getToken() ;
        HttpUtil.get(url, new HttpCallback() {
            @Override
            public void onResponse(String responseString, int id) {
                // The params map is built inside the Graph callback, so it exists only once the id
                // list has arrived.
                final Map<String, String> params = new HashMap<>();
                params.put("Client_id", clientId);
                params.put("Client_secret", clientSecret);
                params.put("android_id", getAndroidId(context));
                params.put("os", "1");
                try {
                    JSONObject jobj =new JSONObject(responseString);
                    JSONArray data = jobj.getJSONArray("data");
                    // Each entry of "data" adds a numbered pair. With two entries the map gains
                    // fb_id_0, app_id_0, fb_id_1 and app_id_1, which lets the server match one
                    // person across several apps.
                    for (int i = 0; i<data.length(); i++){
                        JSONObject item = data.optJSONObject(i);
                        String fb_id = item.optString("id");
                        params.put("fb_id_"+i,fb_id);
                        JSONObject app = item.optJSONObject("app");
                        String app_id = app.optString("id");
                        params.put("app_id_"+i,app_id);

                    }
                    HttpUtil.postForm(GameConfig.getInstance(context).getBaseUrl() + GameConfig.getInstance(context).checkFacebookPath, params, new HttpCallback() {
                        @Override
                        public void onResponse(String responseString, int id) {
                            LogUtil.i("关联Facebook接口： " + responseString);
                            if (responseString != null) {
                                try {
                                    JSONObject json = new JSONObject(responseString);
                                    String status = json.optString("Status");
                                    // This endpoint signals success with Status "2", not the "1"
                                    // that the other endpoints use.
                                    if ("2".equals(status)) {
                                        String uid = json.optString("Uid");
                                        String isNew = json.optString("Is_new");
                                        // Only on success is the same parameter map, with every
                                        // collected id, also handed to MapUploader with the
                                        // application context, and this happens before the
                                        // listener runs.
                                        new MapUploader(context.getApplicationContext(), params).upload();
                                        listener.onSuccess(uid, isNew);
                                    } else {
                                        listener.onFailure(responseString);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                        @Override
                        public void onFailure(Call call, Exception e, int id) {
                            listener.onFailure(e.toString());
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A Graph reply without a "data" array ends here, and the game server is never
                    // contacted.
                    listener.onFailure(e.toString());
                }
            }

            @Override
            public void onFailure(Call call, Exception e, int id) {
                listener.onFailure(e.toString());
            }
        });
    }

    /**
     * @desc fb用户信息上传
     */
    public void uploadFacebookProfile(final Context context, FacebookEntity fbUserInfo) {
        // The client id, secret, Facebook id and OS marker are always sent. Each profile field is
        // added only when it is non-null, so the server must treat missing keys as unknown.
        Map<String, String> params = new HashMap<>();
        params.put("Client_id", fbUserInfo.getClientId());
        params.put("Client_secret", fbUserInfo.getClientSecret());
        params.put("id", fbUserInfo.getId());
        params.put("Os", "1");
        if (fbUserInfo.getEmail() != null) {
            params.put("email", fbUserInfo.getEmail());
        }
        if (fbUserInfo.getFirstName() != null) {
            params.put("first_name", fbUserInfo.getFirstName());
        }
        if (fbUserInfo.getGender() != null) {
            params.put("gender", fbUserInfo.getGender());
        }
        if (fbUserInfo.getLastName() != null) {
            params.put("last_name", fbUserInfo.getLastName());
        }
        if (fbUserInfo.getLink() != null) {
            params.put("link", fbUserInfo.getLink());
        }
        if (fbUserInfo.getLocale() != null) {
            params.put("locale", fbUserInfo.getLocale());
        }
        if (fbUserInfo.getName() != null) {
            params.put("name", fbUserInfo.getName());
        }
        if (fbUserInfo.getTimezone() != null) {
            params.put("timezone", fbUserInfo.getTimezone());
        }
        if (fbUserInfo.getVerified() != null) {
            params.put("verified", fbUserInfo.getVerified());

        }
        if (fbUserInfo.getUpdatedTime() != null) {
            params.put("updated_time", fbUserInfo.getUpdatedTime());
        }
        // Fire and forget: both the reply and any failure are only logged.
        HttpUtil.postForm(GameConfig.getInstance(context).getBaseUrl() + GameConfig.getInstance(context).storeFacebookPath, params, new HttpCallback() {
            @Override
            public void onResponse(String responseString, int id) {
                LogUtil.d("FACEBOOK_STORE" + responseString);
            }

            @Override
            public void onFailure(Call call, Exception e, int id) {
                LogUtil.d("FACEBOOK_STORE error" + e);
            }
        });
    }
    /**
     * @desc 自定义币类型接口
     */
    public void getLocalCurrency(final Context context, String gameid){
        // Maps the reply onto preference "localc". Status "1" with Code "0", "1" or "2" stores
        // that code. Status "1" with any other code leaves the old value. Status "0" stores "1" as
        // a fallback. Any other status, a parse error or a failed request changes nothing.
        Map<String, String> params = new HashMap<>();
        params.put("gameid",gameid);
        params.put("isios","0");
        HttpUtil.postForm(GameConfig.getInstance(context).getBaseUrl() + GameConfig.getInstance(context).localCurrencyPath, params, new HttpCallback() {
            @Override
            public void onResponse(String responseString, int id) {
                LogUtil.i("货币类型接口： " + responseString);
                try {
                    JSONObject json = new JSONObject(responseString);
                    String Status = json.optString("Status");
                    if ("1".equals(Status)) {
                        String Code = json.optString("Code");
                        if ("1".equals(Code)) {
                            SpUtil.put(context, "localc", "1");
                        } else if ("2".equals(Code)) {
                            SpUtil.put(context, "localc", "2");
                        } else if ("0".equals(Code)) {
                            SpUtil.put(context, "localc", "0");
                        }
                    } else if ("0".equals(Status)) {
                        SpUtil.put(context, "localc", "1");
                        LogUtil.i("检测不到local失败 ");
                    }

                } catch (final JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(Call call, Exception e, int id) {
                LogUtil.i("获取getlocalcurrency失败"+e.getMessage());
            }
        });
    }
    /**
     * @desc Facebook点赞接口
     */
    public void getFacebookLikeLink(final Context context, String serverid, String roleid, String uid, final OnFacebookLineListener listener) {
        // Sends the client id and secret with the role identity. The reply's "Likelink" value is
        // returned.
        Map<String, String> params = new HashMap<>();
        params.put("Client_id", GameConfig.getInstance(context).gameId);
        params.put("Client_secret", GameConfig.getInstance(context).clientSecret);
        params.put("uid", uid);
        params.put("serverid", serverid);
        params.put("roleid", roleid);
        LogUtil.d("map :" + params);
        HttpUtil.postForm(GameConfig.getInstance(context).getBaseUrl() + GameConfig.getInstance(context).fbLikePath, params, new HttpCallback() {
            @Override
            public void onResponse(String responseString, int id) {
                LogUtil.d("getFacebookLineInfo :" + responseString);
                try {
                    JSONObject json = new JSONObject(responseString);
                    // There is no status check. A reply without "Likelink" still reaches onSuccess
                    // with "".
                    String Likelink = json.optString("Likelink");
                    LogUtil.d("likeLink:" + Likelink);
                    listener.onSuccess(Likelink);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call call, Exception e, int id) {
                listener.onFailure("" + e);
            }
        });
    }

    /**
     * @desc   获取android_id
     */
    public String getAndroidId(Context context) {
        // Reads ANDROID_ID from the secure settings and, if that is null, tries the same key in
        // the system settings table. The result can still be null, and callers put it straight
        // into their maps or signatures.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if(androidId == null) {
            androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return androidId;
    }

    /**
     * @desc 激活接口
     */
    public void getActiveInfo(final Context context,  String gameid, String mgamekey, final String serverid, String roleid, String uid,final  OnActiveListener listener){
        // Gathers the game identity, the app version name, the advertising id cached under
        // preference "advertId", the Android id and the AppsFlyer id. It also decides whether to
        // send the Firebase push token.
        final Map<String, String> params = new HashMap<>();
        params.put("gameid", gameid);
        params.put("gamekey", mgamekey);
        params.put("uid", uid);
        params.put("serverid", serverid);
        params.put("roleid", roleid);
        params.put("os", "1");
        params.put("version", ZalbeZoUtil.getVersionName(context));
        String token = FirebaseInstanceId.getInstance().getToken();
        String advertiserid = (String) SpUtil.get(context.getApplicationContext(),"advertId","");
        String android_id = getAndroidId(context);
        params.put("advertiserid", advertiserid);
        params.put("android_id", android_id);
        params.put("appsflyer_id", AppsFlyerLib.getInstance().getAppsFlyerUID(context));
        // The push token is sent only once per install. If a token exists and "tokenf" is still
        // "0", dtoken carries it; otherwise dtoken is "". "nutoken" records whether a token
        // existed at request time. For example, on the first call with a token, nutoken becomes
        // "1" and dtoken is sent; the reply then sets tokenf to "1", so later calls send "".
        String nutoken, dtoken= "";
        if (token == null || token.equals("") ){
            nutoken = "0";
            SpUtil.put(context, "nutoken", nutoken);
        }else{
            nutoken = "1";
            SpUtil.put(context, "nutoken", nutoken);
            String tokens = SpUtil.get(context, "tokenf", "0")+"";
            if (tokens.equals("0")){
                token = FirebaseInstanceId.getInstance().getToken();
                dtoken = token;
            }
        }

        params.put("dtoken", dtoken);//google rtoken
        LogUtil.i("map"+params);
        LogUtil.d("url"+GameConfig.getInstance(context).getBaseUrl() + GameConfig.getInstance(context).activeInfoPath);
        HttpUtil.postForm(GameConfig.getInstance(context).getBaseUrl() + GameConfig.getInstance(context).activeInfoPath, params, new HttpCallback() {
            @Override
            public void onResponse(String responseString, int id) {
                LogUtil.d("getActiveinfo response:" + responseString);
                // This runs for any HTTP reply, before parsing or status checks. A delivered
                // request therefore marks the token as sent even if the server rejected it.
                String tokenf = SpUtil.get(context, "nutoken", "0")+"";
                if (tokenf.equals("1"))
                    SpUtil.put(context, "tokenf", "1");

                try {
                    JSONObject json = new JSONObject(responseString);
                    String status = json.optString("Status");
                    String share = json.optString("Share");
                    String invite = json.optString("Invite");
                    String like = json.optString("Like");
                    String cnpaymentflag = json.optString("cnpaymentflag");
                    String isRate = json.optString("rateflag");
                    String paymentflag = json.optString("paymentflag");
                    String fbflag = json.optString("fbflag");
                    // The flags are saved only on Status "1". The listener then gets booleans that
                    // the is... readers compute from preferences, so it sees exactly what later
                    // reads of those flags will return.
                    if (status.equals("1")) {
                        SpUtil.put(context, "fbshare", share);
                        SpUtil.put(context, "fbinvite", invite);
                        SpUtil.put(context, "fblike", like);
                        SpUtil.put(context, "cnpaymentflag", cnpaymentflag);
                        SpUtil.put(context, "rateflag", isRate);
                        SpUtil.put(context, "paymentflag", paymentflag);
                        SpUtil.put(context, "fbflag", fbflag);
                        // listener may be null, so a caller can use this call only to refresh the
                        // stored flags.
                        if (listener!=null)
                            listener.onSuccess(isFbFlagEnabled(context),isPaymentEnabled(context),isFacebookShareDone(context),isRateDone(context));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call call, Exception e, int id) {

            }

        });
    }

    /**
     * @desc  检查更新
     */
    public void checkUpdate( final Context context, final ActionCallback listener ){
        // Sends the game id, the version name and the package name (as "currentbuildid") so the
        // server can decide whether this build must be updated.
        Map<String, String> params = new HashMap<>();
        params.put("gameid", GameConfig.getInstance(context).gameId);
        params.put("version", ZalbeZoUtil.getVersionName(context));
        params.put("currentbuildid", context.getPackageName());
        params.put("isios", "0");
        HttpUtil.postForm(GameConfig.getInstance(context).getBaseUrl() + GameConfig.getInstance(context).upgradePath, params, new HttpCallback() {
            @Override
            public void onResponse(String responseString, int id) {
                try {
                    JSONObject json = new JSONObject(responseString);
                    String status = json.optString("Status");
                    final String updateString = json.optString("uprDesc");
                    final String urlBuildId = json.optString("urlBuildid");
                    String switchUpdate = json.optString("switch");
                    String isUpdate = json.optString("isUpdate");

                    // These three UI switches are saved before the status check, so they are
                    // overwritten, with "" if absent, even when Status is not "1".
                    String isShowFloat = json.optString("isShowFloat");
                    String isShowContact = json.optString("isShowContact");
                    String isLoginBtn = json.optString("isLoginBtn");
                    SpUtil.put(context,"isLoginBtn",isLoginBtn);
                    SpUtil.put(context,"isShowFloat",isShowFloat);
                    SpUtil.put(context,"isShowContact",isShowContact);
                    if (status.equals("1")) {
                        // The update dialog appears only when Status is "1" and "switch" is "1".
                        // Every other case calls onFailure, so here failure can simply mean that
                        // no update is offered.
                        if (switchUpdate.equals("1")) {
                            DialogHelper2.DialogBuilder dialogBuilder = new DialogHelper2.DialogBuilder(context);
                            dialogBuilder.setMessage(updateString);

                            dialogBuilder.setPositiveButton(new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    // urlBuildid is either a full http(s) URL, opened in a viewer,
                                    // or a package name. A package name is opened in the Play
                                    // Store app, and if that launch throws (for example when the
                                    // store app is missing), the web store page for the same
                                    // package is opened instead.
                                    if (urlBuildId.startsWith("http://") || urlBuildId.startsWith("https://")) {
                                        Uri uri = Uri.parse(urlBuildId);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        context.startActivity(intent);
                                    } else {
                                        Uri uri = Uri.parse("market://details?id=" + urlBuildId);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        intent.setPackage("com.android.vending");
                                        try {
                                            context.startActivity(intent);
                                        } catch (Exception e) {
                                            L.w(e.getMessage(), e);
                                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + urlBuildId)));

                                        }
                                    }
                                }
                            });
                            // A dismiss button is added only for "0". With any other value the
                            // dialog offers only the update action.
                            if (isUpdate.equals("0")) {//0非强制更新，1为强制更新
                                dialogBuilder.setNegativeButton(new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        dialogInterface.dismiss();
                                    }
                                });
                            }
                            dialogBuilder.create().show();
                            // Success is reported as soon as the dialog is shown, not after the
                            // user picks a button.
                            listener.onSuccess();
                        } else {
                            listener.onFailure();
                        }
                    } else {
                        listener.onFailure();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LogUtil.d("response" + responseString);
            }

            @Override
            public void onFailure(Call call, Exception e, int id) {
                LogUtil.d("UpGradeGame error" + e);

            }

        });
    }
    /**
     * @desc 上传用户信息
     */
    public void collectDeviceInfo(final Context context,final String gameid,final String username,final String password,final String userid   ){
        // Runs on its own thread because AdvertisingIdClient.getAdvertisingIdInfo blocks and must
        // not run on the main thread. Each of its failures is caught and leaves info null.
        new Thread(new Runnable() {
            @Override
            public void run() {
        AdvertisingIdClient.Info info = null;
        try {
            info = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }

        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE );
        context.getPackageManager();
        final WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // The current Android id and MAC address are compared with the cached copies below to
        // decide whether this device has already been reported.
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        final String deviceId ="";
        String macAddress = wifi.getConnectionInfo().getMacAddress();
        String version = android.os.Build.VERSION.RELEASE;
        String googleId = "";
        String androidId = SpUtil.get(context, "android_android_id", "") + "";
        String fakemac = SpUtil.get(context, "android_mac_address", "") + "";
        // If both the cached Android id and the cached MAC address match the current values, the
        // device counts as already reported. Then only the username and the encrypted password are
        // saved, and nothing is sent. On first use the cached values are "", so the comparison
        // fails and the report is posted.
        if (androidId.equals(android_id) && fakemac.equals(macAddress)
                ) {
            if (!ZalbeZoUtil.isNullOrEmpty(username)) {
                SpUtil.put(context, "username", username);
                SpUtil.put(context, "password", encryptPassword(password));
            }
        } else {
            final Map<String, String> params = new HashMap<>();
            // Every identifier that is present goes both into the request and into preferences
            // under the same key. That is how checkPayStatus later finds "android_device_id".
            if (info != null) {
                googleId = info.getId();
                if (googleId != null) {
                    params.put("android_advertising_id", googleId);
                    SpUtil.put(context, "android_advertising_id", googleId);
                }
            }
            if (deviceId != null) {
                params.put("android_device_id", deviceId);
                SpUtil.put(context, "android_device_id", deviceId);
            }
            if (android_id != null) {
                params.put("android_android_id", android_id);
                SpUtil.put(context, "android_android_id", android_id);
            }
            if (macAddress != null) {
                params.put("android_mac_address", macAddress);
                SpUtil.put(context, "android_mac_address", macAddress);
            }
            if (username != null){
                params.put("username", username);
                // username is sent whenever it is non-null, but it is saved only when it is also
                // non-empty, so an empty name does not overwrite a stored one.
                if (!ZalbeZoUtil.isNullOrEmpty(username))
                 SpUtil.put(context, "username", username);
            }

            if (userid != null) {
                params.put("userid", userid);
                SpUtil.put(context, "userid", userid);
            }
            if (gameid != null) {
                params.put("gameid", gameid);
                SpUtil.put(context, "gameid", gameid);
            }

            params.put("devicetype", "2");

            if (version != null) {
                params.put("version", version);
                SpUtil.put(context, "version", version);
            }
            // A password whose encryption yields "" is not saved, which keeps any earlier stored
            // value.
            if (!ZalbeZoUtil.isNullOrEmpty(encryptPassword(password)))
                SpUtil.put(context, "password", encryptPassword(password));
            LogUtil.d( "TELPHONE_INFO=========" + params);

            // The report's reply and any failure are both ignored. The identifiers are already
            // cached above, so the next call skips reporting even if this post failed.
            HttpUtil.postForm(GameConfig.getInstance(context).getBaseUrl() + GameConfig.getInstance(context).pushHdInfoPath, params, new HttpCallback() {
                @Override
                public void onResponse(String responseString, int id) {
                }

                @Override
                public void onFailure(Call call, Exception e, int id) {
                }

            });

                }
            }
        }).start();
    }
    /**
     * @desc 找回密码
     */
    public void findPassword(Context context, String username, String email , final OnFindPasswordListener listener){
        // Posts the lowercase username and email keys. Success needs Status "1" and Code "100";
        // otherwise the listener receives the Code.
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("email", email);

        HttpUtil.postForm(GameConfig.getInstance(context).getBaseUrl() + GameConfig.getInstance(context).getMyPwdPath, params, new HttpCallback() {
            @Override
            public void onResponse(String responseString, int id) {
                LogUtil.d("findMyWord onResponse :" + responseString);
                try {
                    JSONObject json = new JSONObject(responseString);
                    // getString throws when either key is missing. That exception is caught and
                    // only printed, and the listener is not called in that case.
                    String status = json.getString("Status");
                    String code = json.getString("Code");
                    if ("1".equals(status) && "100".equals(code)) {
                        listener.onSuccess();
                    } else {
                        listener.onFailure(code);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Call call, Exception e, int id) {
                listener.onFailure(e.toString());
            }
        });
    }
    /**
     * AES-encrypts a value with AESEncode. Any exception is printed and "" is returned, so callers
     * such as nativeLogin, googleLogin and collectDeviceInfo get an empty string instead of an
     * error.
     */
    private String encryptPassword(String password) {
        String aesStr = "";
        try {
            AESEncode encryptor = new AESEncode();
            aesStr = encryptor.encrypt(password);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return aesStr;
    }



    /**
     * @desc  获取 支付开关状态
     */
    public Boolean isPaymentEnabled(Context context) {
        // True only when the stored "paymentflag" is exactly "1". Before getActiveInfo has stored
        // it, the default "0" gives false.
        String paymentFlag = (String) SpUtil.get(context, "paymentflag", "0");
        LogUtil.d("paymentflag＝＝＝＝＝＝＝" + paymentFlag);
        if ("1".equals(paymentFlag) ) {
            return  true;
        } else {
            return  false;
        }
    }
    /**
     * @desc 获取fb开关状态
     */
    public Boolean isFbFlagEnabled(Context context) {
        // True only when getActiveInfo has stored "fbflag" as "1". A missing flag defaults to "0".
        String fbFlag = (String) SpUtil.get(context, "fbflag", "0");
        LogUtil.d("fbflag＝＝＝＝＝＝＝" + fbFlag);
        if ("1".equals(fbFlag) ) {
            return  true;
        } else {
            return  false;
        }
    }
    /**
     * @desc  获取 Facebook分享、邀请、点赞状态
     */
    public Boolean isFacebookShareDone(Context context) {
        // True if any of the share, invite or like flags is "1". "fblike" defaults to "1", so
        // before getActiveInfo has stored any flags this returns true. For example, share "0",
        // invite "0" and like unset gives true.
        String isShared = (String) SpUtil.get(context, "fbshare", "0");
        String isInvited = (String) SpUtil.get(context, "fbinvite", "0");
        String isLiked = (String) SpUtil.get(context, "fblike", "1");
        if ("1".equals(isShared) || "1".equals(isInvited) || "1".equals(isLiked)) {
            return  true;
        } else {
            return  false;
        }
    }
    /**
     * @desc 获取谷歌评价开关状态
     */
    public Boolean isRateDone(Context context) {
        // True only when the stored "rateflag" is "1". The default "0" and any other value give
        // false.
        String rateFlag = (String) SpUtil.get(context, "rateflag", "0");
        LogUtil.d("rateflag＝＝＝＝＝＝＝" + rateFlag);
        if ("1".equals(rateFlag) ) {
            return  true;
        } else {
            return  false;
        }
    }









}
