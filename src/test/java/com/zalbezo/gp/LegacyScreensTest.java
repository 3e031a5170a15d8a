/*
 * Drives the legacy Login, Regist and TestActivity screens under Robolectric against GameServer,
 * checking toasts, result intents and the "MyCount" preferences the screens leave behind. Each
 * test builds activities with start, presses views by resource name with click and fills fields
 * with type; start and click both call SdkTestSupport.waitForHttp before returning. Results move
 * between screens by hand: a test takes the intent its shadow recorded as started for result, then
 * either starts that activity itself or answers the caller with receiveResult. setUp replaces the
 * application and the preferences before every test.
 */
package com.zalbezo.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.Session;
import com.zalbezo.gp.utils.EyouCallBack;
import com.zalbezo.gp.utils.EyouHttpUtil;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.ZalbeZoUtil;
import com.zalbezo.stub.GameServer;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The legacy SDK screens against the stand-in server: TestActivity's buttons, Login and Regist.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyScreensTest {
    /**
     * The Application from SdkTestSupport.setUp, used for every view, string and preference lookup
     * by name.
     */
    private Application app;
    /**
     * Private preferences named "MyCount", where the tests read the username, loginType, quantity
     * and fb_id_0 values that the screens wrote.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = SdkTestSupport.setUp();
        // Opened from the same app the screens run in, so assertions read exactly what Login and
        // TestActivity stored.
        prefs = app.getSharedPreferences("MyCount", Context.MODE_PRIVATE);
    }

    @Test
    public void registerFromLoginWithQuickAccountPictureAndTakenName() {
        Login login = start(Login.class, new Intent(app, Login.class));
        click(login, "btn_toregist");
        // The intent Login started for result is kept so Regist can be started from it twice and
        // Login can later be answered with it.
        ShadowActivity.IntentForResult toRegist = shadowOf(login).getNextStartedActivityForResult();
        Regist regist = start(Regist.class, toRegist.intent);

        type(regist, "edt_reg_username", "alice");
        type(regist, "edt_reg_psw", "secret1");
        type(regist, "edt_reg_ensurepsw", "secret2");
        click(regist, "btn_regist");
        // secret1 against secret2 must give the mismatch toast; the later success shows the screen
        // stays usable after the refusal.
        assertEquals(string("two_password_does_not_match"), ShadowToast.getTextOfLatestToast());

        click(regist, "btn_reginfo");
        String name = text(regist, "edt_reg_username");
        String password = text(regist, "edt_reg_psw");
        // The generated account must be exactly ten digits of name and six of password, for
        // example 0123456789 with 123456; anything longer, shorter or non-numeric fails the regex.
        assertTrue(name.matches("\\d{10}") && password.matches("\\d{6}"));
        assertEquals(password, text(regist, "edt_reg_ensurepsw"));
        // Confirming the quick-account dialog must leave exactly one non-empty file in the public
        // Pictures directory; the count of 1 holds only if the directory held no pictures before
        // this test.
        click(ShadowDialog.getLatestDialog(), "ok_btn");
        File[] pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, pictures.length);
        assertTrue(pictures[0].length() > 0);

        click(regist, "btn_regist");
        assertEquals(string("successful_registration"), ShadowToast.getTextOfLatestToast());
        assertTrue(regist.isFinishing());
        // The result intent is kept because its userName and REGIST_UID are checked and it is
        // later handed back to Login.
        Intent result = shadowOf(regist).getResultIntent();
        assertEquals(Regist.REGIST_RESULTCODE, shadowOf(regist).getResultCode());
        assertEquals(name, result.getStringExtra("userName"));

        // A fresh Regist from the same intent, given the name just registered, must be refused as
        // taken and stay open.
        Regist again = start(Regist.class, toRegist.intent);
        type(again, "edt_reg_username", name);
        type(again, "edt_reg_psw", "123456");
        type(again, "edt_reg_ensurepsw", "123456");
        click(again, "btn_regist");
        assertEquals(string("username_already_exists"), ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());

        // Login hands the new account on to its caller and keeps it for the next start.
        shadowOf(login).receiveResult(toRegist.intent, Regist.REGIST_RESULTCODE, result);
        SdkTestSupport.waitForHttp();
        assertTrue(login.isFinishing());
        assertEquals(Login.LOGIN_RESULTCODE, shadowOf(login).getResultCode());
        // Login's Sdkuid must equal Regist's REGIST_UID extra, so the uid is passed through from
        // registration rather than looked up by name.
        assertEquals(result.getStringExtra("REGIST_UID"), shadowOf(login).getResultIntent().getStringExtra("Sdkuid"));
        assertEquals(name, prefs.getString("username", null));
    }

    @Test
    public void loginWrongPasswordThenRememberedAutoLoginUntilSwitched() throws Exception {
        // register gives the uid that every later Sdkuid is compared with, without going through
        // the Regist screen.
        String uid = register("bob", "pass123");
        TestActivity demo = start(TestActivity.class, new Intent(app, TestActivity.class));
        click(demo, "btn_login");
        ShadowActivity.IntentForResult toLogin = shadowOf(demo).getNextStartedActivityForResult();
        // TestActivity must start Login with LOGIN_REQUESTCODE; the same intent is reused for each
        // later Login start.
        assertEquals(Login.LOGIN_REQUESTCODE, toLogin.requestCode);
        Login login = start(Login.class, toLogin.intent);

        type(login, "edt_username", "nobody");
        type(login, "edt_psw", "pass123");
        click(login, "btn_login");
        assertEquals(string("the_user_name_is_not_registered"), ShadowToast.getTextOfLatestToast());
        type(login, "edt_username", "bob");
        type(login, "edt_psw", "wrong");
        click(login, "btn_login");
        assertEquals(string("password_is_error"), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        click(login, "btn_select2"); // auto login on
        type(login, "edt_psw", "pass123");
        click(login, "btn_login");
        assertEquals(string("login_success"), ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
        Intent result = shadowOf(login).getResultIntent();
        assertEquals(uid, result.getStringExtra("Sdkuid"));

        // The next start fills in the remembered account and logs in by itself.
        Login auto = start(Login.class, toLogin.intent);
        assertEquals("pass123", text(auto, "edt_psw"));
        assertTrue(auto.isFinishing());
        assertEquals(uid, shadowOf(auto).getResultIntent().getStringExtra("Sdkuid"));

        // Switching account stops the automatic login; the account stays filled in.
        click(demo, "btn_change");
        Login manual = start(Login.class, toLogin.intent);
        assertFalse(manual.isFinishing());
        assertEquals("bob", text(manual, "edt_username"));
        assertEquals("pass123", text(manual, "edt_psw"));
    }

    @Test
    public void demoButtonsDoTheirJobs() {
        GameServer.offerUpdate("9.9", false, "Version 9.9 is out", "com.zalbezo.doz");
        GameServer.setFlag("Share", "1");
        GameServer.setFlag("Like", "1");
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
        TestActivity demo = start(TestActivity.class, new Intent(app, TestActivity.class));

        click(demo, "btn_upgrade");
        assertEquals("Version 9.9 is out", text(ShadowDialog.getLatestDialog(), "message"));

        click(demo, "btn_fb_num");
        assertEquals("2", ShadowToast.getTextOfLatestToast());
        // The count shown in the toast and the one stored under quantity must agree, both 2 here.
        assertEquals(2, prefs.getInt("quantity", -1));

        click(demo, "btn_eva");
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(demo).getNextStartedActivity().getDataString());

        click(demo, "btn_fb");
        Intent gifts = shadowOf(demo).getNextStartedActivity();
        assertEquals(GiftActivity.class.getName(), gifts.getComponent().getClassName());
        // Before any login the demo passes uid 329196 to the gift screen.
        assertEquals("329196", gifts.getStringExtra("Sdkuid"));

        // A login result replaces the user the other buttons use.
        click(demo, "btn_login");
        ShadowActivity.IntentForResult toLogin = shadowOf(demo).getNextStartedActivityForResult();
        // Answering the demo with LOGIN_RESULTCODE and Sdkuid 100777 acts as a finished Login;
        // later buttons must use 100777.
        shadowOf(demo).receiveResult(toLogin.intent, Login.LOGIN_RESULTCODE, new Intent().putExtra("Sdkuid", "100777"));
        click(demo, "btn_fb_num");
        List<Map<String, String>> asked = GameServer.received("facebook_activite_quantity");
        // Only the last facebook_activite_quantity request is checked, since the earlier
        // btn_fb_num click sent one with the old uid.
        assertEquals("100777", asked.get(asked.size() - 1).get("uid"));

        // Google Play pay: the billing stand-in answers unpaid.
        click(demo, "btn_pay");
        // Each poll idles the main looper so work posted to the main thread, such as the toast,
        // can run; without the idle the cancel toast would never show.
        SdkTestSupport.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return "User canceled.".equals(ShadowToast.getTextOfLatestToast());
        });

        click(demo, "btn_morepay");
        WebView page = (WebView) ShadowDialog.getLatestDialog().findViewById(MResource.getIdByName(app, "id", "web_molpay"));
        // The molpay page URL must carry the logged-in uid 100777 and role 173.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("uid=100777&roleid=173"));
    }

    @Test
    public void facebookLoginThroughTheSession() {
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().closeAndClearTokenInformation();
        }
        Login login = start(Login.class, new Intent(app, Login.class));
        click(login, "img_facebook");
        ShadowActivity.IntentForResult toFacebook = shadowOf(login).getNextStartedActivityForResult();
        // The Facebook reply carries token, id, name and email as extras. Login must finish with a
        // Sdkuid, set loginType to facebook, keep fb_id_0 and send the name and email to
        // eyou_facebook_store.
        Intent answer = new Intent().putExtra("access_token", "fb-token-1").putExtra("id", "5501")
                .putExtra("name", "Fay").putExtra("email", "fay@example.com");
        shadowOf(login).receiveResult(toFacebook.intent, Activity.RESULT_OK, answer);
        SdkTestSupport.waitForHttp();

        assertTrue(login.isFinishing());
        assertEquals(Login.LOGIN_RESULTCODE, shadowOf(login).getResultCode());
        assertNotNull(shadowOf(login).getResultIntent().getStringExtra("Sdkuid"));
        assertEquals("facebook", prefs.getString("loginType", null));
        assertNotNull(prefs.getString("fb_id_0", null));
        boolean stored = false;
        for (Map<String, String> p : GameServer.received("eyou_facebook_store")) {
            // The OR over every eyou_facebook_store request passes if any single request holds
            // both the name and the email, whatever its position.
            stored |= "Fay".equals(p.get("name")) && "fay@example.com".equals(p.get("email"));
        }
        assertTrue(stored);
    }

    @Test
    public void facebookLoginFailuresCloseTheWaitAndSaySo() {
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().closeAndClearTokenInformation();
        }
        GameServer.setDown("graph", true);
        Login login = start(Login.class, new Intent(app, Login.class));
        click(login, "img_facebook");
        ShadowActivity.IntentForResult toFacebook = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).receiveResult(toFacebook.intent, Activity.RESULT_OK, new Intent().putExtra("access_token", "fb-token-2"));
        SdkTestSupport.waitForHttp();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(string("network_error"), ShadowToast.getTextOfLatestToast());

        // The id lookup answers, the binding check does not.
        GameServer.setDown("graph", false);
        GameServer.setDown("legacy/eyou_facebook_binding_verify", true);
        // Clearing the toasts means the next network_error check can only pass on a toast raised
        // by the second click.
        ShadowToast.reset();
        click(login, "img_facebook");
        // getLatestDialog is the newest dialog, so this checks the wait opened by the second
        // click, not the first one.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(string("network_error"), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    /** Registers an account through the legacy address and returns its uid. */
    private String register(String name, String password) throws Exception {
        // A one-element array lets the anonymous callback hand the response out, since locals it
        // captures must be effectively final.
        final String[] answer = new String[1];
        Map<String, String> map = new HashMap<String, String>();
        map.put("Client_id", ZalbeZoUtil.GAME_ID);
        map.put("Client_secret", ZalbeZoUtil.CLIENT_SECRET);
        map.put("Username", name);
        map.put("Password", password);
        // onError does nothing, so answer[0] stays null if the request fails and the JSON parse
        // below throws.
        EyouHttpUtil.post(ZalbeZoUtil.REGURL, map, new EyouCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                answer[0] = response;
            }
        });
        SdkTestSupport.waitForHttp();
        // optString returns "" when the reply has no Uid, so a refused registration fails later as
        // a uid mismatch rather than here.
        return new JSONObject(answer[0]).optString("Uid");
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through creation to resumed and visible; the wait afterwards
        // covers requests sent while starting.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        SdkTestSupport.waitForHttp();
        return activity;
    }

    private void click(Activity activity, String id) {
        // The view id is looked up by name at run time, so tests name views as strings like
        // "btn_login".
        activity.findViewById(MResource.getIdByName(app, "id", id)).performClick();
        SdkTestSupport.waitForHttp();
    }

    private void click(Dialog dialog, String id) {
        dialog.findViewById(MResource.getIdByName(app, "id", id)).performClick();
        SdkTestSupport.waitForHttp();
    }

    /**
     * Unlike click, type does not wait afterwards; it only sets the field's text.
     */
    private void type(Activity activity, String id, String value) {
        ((TextView) activity.findViewById(MResource.getIdByName(app, "id", id))).setText(value);
    }

    private String text(Activity activity, String id) {
        return ((TextView) activity.findViewById(MResource.getIdByName(app, "id", id))).getText().toString();
    }

    private String text(Dialog dialog, String id) {
        return ((TextView) dialog.findViewById(MResource.getIdByName(app, "id", id))).getText().toString();
    }

    /**
     * Toast checks compare against the app's own string resources, looked up by name, rather than
     * literal text.
     */
    private String string(String name) {
        return app.getString(MResource.getIdByName(app, "string", name));
    }
}
