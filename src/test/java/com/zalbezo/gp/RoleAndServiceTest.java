/*
 * Robolectric tests that drive the SDK through the game's entry points (Sdk and EyouSDK) against
 * GameServer, then check what reached the Lua callback, the chat UI, the started EYOUService,
 * shown dialogs and stored preferences. Each test starts from setUp: SdkTestSupport resets shared
 * state, an AppActivity is built, startup HTTP is allowed to settle and one Lua handle is
 * registered as the SDK callback. Most steps call the SDK and then SdkTestSupport.waitForHttp()
 * before asserting, because answers arrive on HTTP threads and the main looper. The helpers
 * startedService and imPage read results back from the started-service queue and the latest
 * dialog.
 */
package com.zalbezo.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.facebook.AccessToken;
import com.netease.nim.uikit.NimUIKit;
import com.zalbezo.doz.AppActivity;
import com.zalbezo.doz.plugin.Sdk;
import com.zalbezo.gp.service.EYOUService;
import com.zalbezo.gp.ui.AuthResultHandler;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.SpUtil;
import com.zalbezo.stub.GameServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/**
 * Role activation, customer service (the NetEase chat and the SDK's own IM screen) and the SDK's
 * account flags, driven from the game's start.
 */
@RunWith(RobolectricTestRunner.class)
public class RoleAndServiceTest {
    /**
     * Handle registered as the SDK's Lua callback; Cocos2dxLuaJavaBridge.getReceived returns the
     * messages sent to it, in order.
     */
    private static final int LUA = 71;
    private Application app;
    private AppActivity activity;

    @Before
    public void setUp() {
        // Runs before the activity is built, so the app's metadata already points at GameServer
        // and the singletons start empty.
        app = SdkTestSupport.setUp();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Lets the requests made during activity startup finish, so their answers cannot land in
        // the middle of a test.
        SdkTestSupport.waitForHttp();
        // The handle is released and then registered again, so each test sets the callback anew.
        Cocos2dxLuaJavaBridge.releaseLuaFunction(LUA);
        Sdk.setCallback(LUA);
    }

    @Test
    public void roleSubmitSendsTheActivationFlagsToLuaAndStartsTheService() {
        Sdk.submitLoginGameRole("r7", "Hero", 12, "s3", "Zone 3", 1, "100001");
        SdkTestSupport.waitForHttp();
        // With the default server flags, the first role submit sends two NAME|value lines to Lua
        // in this order.
        assertEquals(Arrays.asList("FACEBOOK|0", "MOREPAY|1"), Cocos2dxLuaJavaBridge.getReceived(LUA));
        assertEquals("r7", GameServer.received("activeInfo").get(0).get("roleid"));
        // startedService drains every queued service start, so a later call sees only starts made
        // after this one.
        Intent service = startedService();
        // submitLoginGameRole passes no level, so the level extra is missing and the concatenation
        // yields the text "null".
        assertEquals("s3|r7|100001|null", service.getStringExtra("serverid") + "|" + service.getStringExtra("roleid")
                + "|" + service.getStringExtra("uid") + "|" + service.getStringExtra("level"));

        // Like=1 and paymentflag=0 produce FACEBOOK|1 and MOREPAY|2. The received list keeps
        // growing, so the second pair is appended after the first.
        GameServer.setFlag("Like", "1");
        GameServer.setFlag("paymentflag", "0");
        Sdk.submitLoginGameRole("r7", "Hero", 13, "s3", "Zone 3", 1, "100001");
        SdkTestSupport.waitForHttp();
        assertEquals(Arrays.asList("FACEBOOK|0", "MOREPAY|1", "FACEBOOK|1", "MOREPAY|2"),
                Cocos2dxLuaJavaBridge.getReceived(LUA));

        // initEyouServiceInfo starts the service again, this time carrying the level it was given.
        EyouSDK.getInstance().initEyouServiceInfo(activity, "s3", "r7", "100001", "25", null);
        SdkTestSupport.waitForHttp();
        assertEquals("25", startedService().getStringExtra("level"));
    }

    @Test
    public void contactLogsInToTheChatWithFetchedThenCachedCredentials() {
        // The first call fetches IM credentials (getImUser) and logs the chat in with them. It
        // also sets "open" in the "usernew" preferences to false.
        EyouSDK.getInstance().openCustomerService("s3", "r7", "100001");
        SdkTestSupport.waitForHttp();
        assertEquals("im100001", NimUIKit.getAccount());
        assertEquals("service01", NimUIKit.getChatId());
        assertFalse(activity.getSharedPreferences("usernew", Activity.MODE_PRIVATE).getBoolean("open", true));

        // Cached: no second request, the cached service id.
        GameServer.setFlag("cus_service", "service02");
        EyouSDK.getInstance().openCustomerService("s3", "r7", "100001");
        SdkTestSupport.waitForHttp();
        // Both calls together made one getImUser request, and the chat id is still the first
        // answer, although the server now returns service02.
        assertEquals(1, GameServer.received("getImUser").size());
        assertEquals("service01", NimUIKit.getChatId());

        // A role entering the game drops the cache.
        Sdk.submitLoginGameRole("r8", "Mage", 1, "s3", "Zone 3", 1, "100001");
        // Submitting a role drops the cache, so the next call fetches again and picks up the
        // server's new service id.
        SdkTestSupport.waitForHttp();
        EyouSDK.getInstance().openCustomerService("s3", "r8", "100001");
        SdkTestSupport.waitForHttp();
        assertEquals("service02", NimUIKit.getChatId());
    }

    @Test
    public void contactFailuresShowTheBusyToast() {
        // The expected text is looked up by resource name, so the check follows the string
        // resource rather than a literal.
        String busy = app.getString(MResource.getIdByName(app, "string", "im_buzy"));
        // With s1 down, the credential request fails and the busy toast is shown.
        GameServer.setDown("s1", true);
        EyouSDK.getInstance().openCustomerService("s3", "r7", "100001");
        SdkTestSupport.waitForHttp();
        assertEquals(busy, ShadowToast.getTextOfLatestToast());

        // Cached credentials the IM refuses (no token).
        ShadowToast.reset();
        // The three keys that openCustomerService reads as its cache are the success flag, the IM
        // account and the IM token.
        SpUtil.put(app, "onGetSuccess", true);
        SpUtil.put(app, "imacciud", "im100001");
        SpUtil.put(app, "imtoken", "");
        EyouSDK.getInstance().openCustomerService("s3", "r7", "100001");
        // Checked without waiting: when credentials are cached, the refusal is reported
        // synchronously.
        assertEquals(busy, ShadowToast.getTextOfLatestToast());
        assertFalse((Boolean) SpUtil.get(app, "onGetSuccess", true));

        // An empty cached account only clears the cache.
        ShadowToast.reset();
        SpUtil.put(app, "onGetSuccess", true);
        SpUtil.put(app, "imacciud", "");
        EyouSDK.getInstance().openCustomerService("s3", "r7", "100001");
        // An empty account clears the success flag and shows no toast at all.
        assertFalse((Boolean) SpUtil.get(app, "onGetSuccess", true));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void showImOpensTheImScreenOneRequestAtATime() {
        // With isShowContact "1", openCustomerService opens the IM web page in a dialog instead of
        // the NetEase chat.
        SpUtil.put(app, "isShowContact", "1");
        EyouSDK.getInstance().openCustomerService("s3", "r7", "100001");
        // Each call is preceded by a one-second step of the simulated clock, so it is not dropped
        // as coming too soon after the last.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        EyouSDK.getInstance().showIM("s3", "r7", "100001");
        SdkTestSupport.waitForHttp();
        // One token request for two calls: showIM ran while openCustomerService's request was
        // still pending (there is no wait between them), so it sent none of its own.
        assertEquals(1, GameServer.received("im/getToken").size());
        WebView web = imPage();
        // The page URL is read from the WebView's shadow and parsed, so the path and the query
        // parameters can be checked separately.
        Uri page = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertTrue(page.toString().startsWith(GameServer.baseUrl() + "im/chat?"));
        assertEquals("s3|r7|100001", page.getQueryParameter("serverid") + "|" + page.getQueryParameter("roleid")
                + "|" + page.getQueryParameter("userid"));
        assertFalse(page.getQueryParameter("token").isEmpty());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        EyouSDK.getInstance().showIM("s3", "r7", "100001");
        SdkTestSupport.waitForHttp();
        // Once the earlier request has finished, a new call fetches a fresh token, bringing the
        // count to 2.
        assertEquals(2, GameServer.received("im/getToken").size());

        // The token service refusing: nothing opens, and the next call asks again.
        int shown = ShadowDialog.getShownDialogs().size();
        GameServer.setDown("im", true);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        EyouSDK.getInstance().showIM("s3", "r7", "100001");
        SdkTestSupport.waitForHttp();
        GameServer.setDown("im", false);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        EyouSDK.getInstance().showIM("s3", "r7", "100001");
        SdkTestSupport.waitForHttp();
        // The refused call opened no dialog and the next call opened exactly one, so the count
        // rises by one.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void filePickResultsGoBackToTheImPage() {
        SpUtil.put(app, "isShowContact", "1");
        EyouSDK.getInstance().openCustomerService("s3", "r7", "100001");
        SdkTestSupport.waitForHttp();
        WebView web = imPage();
        // Collects every value handed back to the page; a null result is recorded as "none".
        final List<Object> got = new ArrayList<>();
        ValueCallback<Uri[]> page = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                got.add(value == null ? "none" : value[0]);
            }
        };
        Uri picked = Uri.parse("content://media/external/images/1");

        // The chrome client accepts the chooser (it returns true) and starts an ACTION_GET_CONTENT
        // activity for result.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, page, new ImageParams()));
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // Another screen's result leaves the page waiting.
        Sdk.onActivityResult(1234, Activity.RESULT_OK, new Intent());
        // A REQUEST_FILE result passes its data Uri to the page as a one-element array. got
        // holding only picked shows that the 1234 result delivered nothing.
        Sdk.onActivityResult(AuthResultHandler.REQUEST_FILE, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(Arrays.<Object>asList(picked), got);

        shadowOf(web).getWebChromeClient().onShowFileChooser(web, page, new ImageParams());
        // A cancelled pick with null data still answers the page (with null), so the pending
        // callback is released.
        Sdk.onActivityResult(AuthResultHandler.REQUEST_FILE, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.<Object>asList(picked, "none"), got);
    }

    @Test
    public void accountFlagsFollowTheServerAndLogoutSignsOut() {
        EyouSDK sdk = EyouSDK.getInstance();
        Sdk.submitLoginGameRole("r7", "Hero", 12, "s3", "Zone 3", 1, "100001");
        SdkTestSupport.waitForHttp();
        // The default paymentflag turns more-pay on. After paymentflag=0, the next role submit
        // turns it off, so the value follows role submits.
        assertTrue(sdk.isOpenMorePay(activity));
        GameServer.setFlag("paymentflag", "0");
        Sdk.submitLoginGameRole("r7", "Hero", 12, "s3", "Zone 3", 1, "100001");
        SdkTestSupport.waitForHttp();
        assertFalse(sdk.isOpenMorePay(activity));

        // The currency flag is read at login: "2" makes isTWDCurrency false and "1" makes it true.
        GameServer.setFlag("currency", "2");
        Sdk.login();
        SdkTestSupport.waitForHttp();
        assertFalse(sdk.isTWDCurrency(activity));
        GameServer.setFlag("currency", "1");
        Sdk.login();
        SdkTestSupport.waitForHttp();
        assertTrue(sdk.isTWDCurrency(activity));

        // Checked without waiting: logout clears the flag2 preference and the current Facebook
        // access token synchronously.
        SpUtil.put(app, "flag2", true);
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token"));
        Sdk.logout();
        assertFalse((Boolean) SpUtil.get(app, "flag2", true));
        assertNull(AccessToken.getCurrentAccessToken());
    }

    /** The last start of EYOUService. */
    private Intent startedService() {
        Intent last = null;
        // Drains the whole started-service queue and keeps the last intent aimed at EYOUService.
        // Returns null when there is none.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (EYOUService.class.getName().equals(intent.getComponent().getClassName())) {
                last = intent;
            }
        }
        return last;
    }

    private WebView imPage() {
        // Finds the view with resource id web_molpay in the most recently shown dialog.
        return (WebView) ShadowDialog.getLatestDialog().findViewById(MResource.getIdByName(app, "id", "web_molpay"));
    }

    /** What a page's file input asks for: one picture. */
    private static class ImageParams extends WebChromeClient.FileChooserParams {
        @Override
        public int getMode() {
            return MODE_OPEN;
        }

        @Override
        public String[] getAcceptTypes() {
            return new String[]{"image/*"};
        }

        @Override
        public boolean isCaptureEnabled() {
            return false;
        }

        @Override
        public CharSequence getTitle() {
            return null;
        }

        @Override
        public String getFilenameHint() {
            return null;
        }

        @Override
        public Intent createIntent() {
            // Builds the same request the params describe: one openable item of any image type.
            return new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*");
        }
    }
}
