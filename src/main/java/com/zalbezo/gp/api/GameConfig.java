package com.zalbezo.gp.api;

import android.content.Context;

import com.zalbezo.gp.EyouGmPay;
import com.zalbezo.gp.listener.GooglePayReadyListener;
import com.zalbezo.gp.utils.ZalbeZoUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The SDK's configuration: game id and secret and the server addresses, read once from the
 * application's meta-data, and the server paths GameApi and the dialogs call. Request URLs are
 * getBaseUrl() + a path; base URLs end in "/".
 */
public class GameConfig {
    /**
     * Created once. Later getInstance calls ignore the context they pass.
     */
    private static GameConfig instance = null;
    private final Context context;

    public String gameId;
    public String clientSecret;
    /** The backup service that hands out a new URL list. */
    public String stApiUrl;
    public String imTokenUrl;
    /** The IM service's chat page, the SDK's customer-service screen. */
    public String imUrl;
    /** Base of the Facebook Graph API, ending in "/". */
    public String graphUrl;

    public final String regPath = "api/reg";
    public final String authorizePath = "api/authorize";
    public final String getMyPwdPath = "api/getMyPwd";
    public final String coverPath = "api/cover";
    public final String getImUserPath = "api/getImUser";
    public final String editPwdPath = "api/editPwd";
    public final String bindPhonePath = "api/bindPhone";
    public final String getPhoneCodePath = "api/getPhoneCode";
    public final String checkBindPhonePath = "api/checkBindPhone";
    public final String buttonSharePath = "api/buttonShare";
    public final String googleSdkPath = "api/googleSdk";
    public final String payPath = "api/pay";
    public final String googleLoginPath = "api/googleLogin";
    public final String checkFacebookPath = "api/checkFacebook";
    public final String storeFacebookPath = "api/storeFacebook";
    public final String localCurrencyPath = "api/localCurrency";
    public final String fbLikePath = "api/fbLike";
    public final String activeInfoPath = "api/activeInfo";
    public final String upgradePath = "api/upgrade";
    public final String pushHdInfoPath = "api/pushHdInfo";
    public final String userPayDataPath = "api/userPayData";
    public final String fbSharePath = "api/fbShare";

    private List<String> urlList;
    private String baseUrl;

    private GameConfig(Context context) {
        // Holds the application context, so the singleton keeps no Activity alive.
        this.context = context.getApplicationContext();
        gameId = ZalbeZoUtil.getDatainfo(context, "eyougameid");
        clientSecret = ZalbeZoUtil.getDatainfo(context, "eyouclientsecret");
        stApiUrl = ZalbeZoUtil.getDatainfo(context, "eyoustapiurl");
        imTokenUrl = ZalbeZoUtil.getDatainfo(context, "eyouimtokenurl");
        imUrl = ZalbeZoUtil.getDatainfo(context, "eyouimurl");
        graphUrl = ZalbeZoUtil.getDatainfo(context, "eyougraphurl");
        // The meta-data is a comma-separated list: "x/,y/" gives the entries "x/" and "y/". The
        // copy is a mutable ArrayList, and its first entry is the base until another is set.
        urlList = new ArrayList<String>(Arrays.asList(ZalbeZoUtil.getDatainfo(context, "eyouurllist").split(",")));
        baseUrl = urlList.get(0);
    }

    public static GameConfig getInstance(Context context) {
        // Checked again inside the lock, so two threads racing here create only one instance.
        if (instance == null) {
            synchronized (GameConfig.class) {
                if (instance == null) {
                    instance = new GameConfig(context);
                }
            }
        }
        return instance;
    }

    public List<String> getUrlList() {
        return urlList;
    }

    public void setUrlList(List<String> urlList) {
        // Stored as given, not copied.
        this.urlList = urlList;
    }

    /** The server GameApi.loadServerUrl found answering; the first listed one until then. */
    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        // Paths are appended directly, so a new base must also end in "/".
        this.baseUrl = baseUrl;
    }

    /** Creates the Google pay helper and hands it to the listener. */
    public void setListener(GooglePayReadyListener listener) {
        // Each call creates a new EyouGmPay, and the listener gets it at once on the caller's
        // thread.
        listener.onReady(new EyouGmPay(context));
    }
}
