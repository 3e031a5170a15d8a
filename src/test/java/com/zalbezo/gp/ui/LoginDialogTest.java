/*
 * Drives the login dialog opened by Sdk.login() through each way in: account, registration, guest,
 * password recovery, Google and Facebook. Every test registers Lua function id 41 as the SDK
 * callback and compares what Cocos2dxLuaJavaBridge received for it against lists built by lua().
 * Accounts are created through GameApi beforehand, and the saved account, uid and guest mark are
 * read back from SpUtil. Clicks wait with SdkTestSupport.waitForHttp, so toasts and messages are
 * in place when asserted.
 */
package com.zalbezo.gp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zalbezo.doz.AppActivity;
import com.zalbezo.doz.plugin.Sdk;
import com.zalbezo.gp.SdkTestSupport;
import com.zalbezo.gp.api.GameApi;
import com.zalbezo.gp.listener.OnAccountCreatedListener;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.SpUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The login from Lua's Sdk.login() to the "LOGIN|1|uid|2" message: account, register, guest,
 * find password, Google and Facebook, with the dialog's error messages.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {
    /**
     * Function id handed to Sdk.setCallback; getReceived(LUA) lists the messages sent to it.
     */
    private static final int LUA = 41;
    private Application app;
    private AppActivity activity;

    @Before
    public void setUp() {
        app = SdkTestSupport.setUp();
        // Saved before the activity is built, so the activity starts with PermissionFail false.
        SpUtil.put(app, "PermissionFail", false);
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        SdkTestSupport.waitForHttp();
        // Released and then set as the callback, so each test's received list starts empty, as the
        // first failed-login check expects.
        Cocos2dxLuaJavaBridge.releaseLuaFunction(LUA);
        Sdk.setCallback(LUA);
    }

    private Dialog login() {
        Sdk.login();
        return ShadowDialog.getLatestDialog();
    }

    private EditText edit(Dialog dialog, String id) {
        return (EditText) dialog.findViewById(MResource.getIdByName(app, "id", id));
    }

    private void click(Dialog dialog, String id) {
        dialog.findViewById(MResource.getIdByName(app, "id", id)).performClick();
        SdkTestSupport.waitForHttp();
    }

    private String toast(String name) {
        return app.getString(MResource.getIdByName(app, "string", name));
    }

    private String register(String name, String password, String email) {
        final String[] uid = new String[1];
        GameApi.getInstance().register(app, name, password, email, new OnAccountCreatedListener() {
            @Override
            public void onSuccess(String id) {
                uid[0] = id;
            }

            @Override
            public void onFailure(String code) {
            }
        });
        SdkTestSupport.waitForHttp();
        return uid[0];
    }

    /** Waits until the device information upload has saved the account's name and password. */
    private void waitForSavedAccount(final String name) {
        SdkTestSupport.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return name.equals(SpUtil.get(app, "username", "")) && !"".equals(SpUtil.get(app, "password", ""));
            }
        });
    }

    /**
     * Builds one expected login message per uid, for example lua("7", "7") gives ["LOGIN|1|7|2",
     * "LOGIN|1|7|2"].
     */
    private static List<String> lua(String... uids) {
        String[] messages = new String[uids.length];
        for (int i = 0; i < uids.length; i++) {
            messages[i] = "LOGIN|1|" + uids[i] + "|2";
        }
        return Arrays.asList(messages);
    }

    @Test
    public void accountLoginReachesLuaAndLogsInAutomaticallyUntilLogout() {
        String uid = register("alice", "secret1", "");
        Dialog dialog = login();
        click(dialog, "btn_login");
        // Empty name and password are refused locally with this toast.
        assertEquals(toast("username_pwd_not_null"), ShadowToast.getTextOfLatestToast());
        edit(dialog, "edt_username").setText("alice");
        edit(dialog, "edt_psw").setText("wrong1");
        click(dialog, "btn_login");
        assertEquals(toast("password_is_error"), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // A failed login sends nothing to Lua and leaves the dialog open.
        assertEquals(Collections.emptyList(), Cocos2dxLuaJavaBridge.getReceived(LUA));

        edit(dialog, "edt_psw").setText("secret1");
        ((CheckBox) dialog.findViewById(MResource.getIdByName(app, "id", "btn_select2"))).setChecked(true);
        click(dialog, "btn_login");
        assertFalse(dialog.isShowing());
        assertEquals(lua(uid), Cocos2dxLuaJavaBridge.getReceived(LUA));
        assertEquals("0", SpUtil.get(app, "istour", ""));
        // The saved name and password are awaited here because the no-click login and the
        // pre-filled fields after logout read them.
        waitForSavedAccount("alice");

        // Automatic login: the next login needs no click.
        login();
        SdkTestSupport.waitForHttp();
        assertEquals(lua(uid, uid), Cocos2dxLuaJavaBridge.getReceived(LUA));
        // After logout the dialog waits, filled with the saved account.
        Sdk.logout();
        dialog = login();
        SdkTestSupport.waitForHttp();
        // After logout, login sends nothing more to Lua: the count stays at the two earlier
        // messages.
        assertEquals(2, Cocos2dxLuaJavaBridge.getReceived(LUA).size());
        assertEquals("alice", edit(dialog, "edt_username").getText().toString());
        assertEquals("secret1", edit(dialog, "edt_psw").getText().toString());
    }

    @Test
    public void registerThenLogin() {
        Dialog dialog = login();
        click(dialog, "btn_toregist");
        Dialog register = ShadowDialog.getLatestDialog();
        click(register, "btn_registfast");
        String name = edit(register, "edt_reg_username").getText().toString();
        String password = edit(register, "edt_reg_psw").getText().toString();
        // Fast registration fills in a 10-digit name and a 6-digit password.
        assertTrue(name.matches("\\d{10}") && password.matches("\\d{6}"));
        // The broadcast count is taken before ok, so the broadcast the ok button sends sits at
        // exactly that index.
        int broadcasts = shadowOf(app).getBroadcastIntents().size();
        click(ShadowDialog.getLatestDialog(), "ok_btn");
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(app).getBroadcastIntents().get(broadcasts).getAction());

        click(register, "btn_regist");
        // A successful registration closes both the register dialog and the login dialog beneath
        // it.
        assertFalse(register.isShowing() || dialog.isShowing());
        String uid = (String) SpUtil.get(app, "sdkuid", "");
        assertEquals(lua(uid), Cocos2dxLuaJavaBridge.getReceived(LUA));
        waitForSavedAccount(name);

        Sdk.logout();
        dialog = login();
        // After logout the saved password is pre-filled, so a single click logs in again with the
        // same uid.
        assertEquals(password, edit(dialog, "edt_psw").getText().toString());
        click(dialog, "btn_login");
        assertEquals(lua(uid, uid), Cocos2dxLuaJavaBridge.getReceived(LUA));
    }

    @Test
    public void guestPlayKeepsOneGuestAccountOnTheDevice() {
        click(login(), "btn_touristlogin");
        String uid = (String) SpUtil.get(app, "sdkuid", "");
        assertEquals(lua(uid), Cocos2dxLuaJavaBridge.getReceived(LUA));
        assertEquals("1", SpUtil.get(app, "istour", ""));
        // The guest gets a 10-digit name, saved under tourname.
        assertTrue(((String) SpUtil.get(app, "tourname", "")).matches("\\d{10}"));

        Sdk.logout();
        click(login(), "btn_touristlogin");
        // A second guest login sends the same uid: the device keeps one guest account.
        assertEquals(lua(uid, uid), Cocos2dxLuaJavaBridge.getReceived(LUA));
    }

    @Test
    public void findPasswordNeedsTheAccountsEmail() {
        register("carol", "secret1", "carol@mail.example");
        click(login(), "forget_password");
        Dialog find = ShadowDialog.getLatestDialog();
        edit(find, "getback_username").setText("carol");
        click(find, "btn_getback");
        // A name without an email is refused with the empty-content toast.
        assertEquals(toast("content_can_not_be_empty"), ShadowToast.getTextOfLatestToast());
        edit(find, "getback_email").setText("other@mail.example");
        click(find, "btn_getback");
        // An email that does not match the account's is refused with email_is_error.
        assertEquals(toast("email_is_error"), ShadowToast.getTextOfLatestToast());
        edit(find, "getback_email").setText("carol@mail.example");
        click(find, "btn_getback");
        assertEquals(toast("email_success"), ShadowToast.getTextOfLatestToast());
        assertFalse(find.isShowing());
    }

    @Test
    public void googleSignInReachesLuaThroughTheActivityResult() {
        Dialog dialog = login();
        click(dialog, "img_google");
        IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        // Google sign-in starts an activity for result with LoginDialog.RC_SIGN_IN.
        assertEquals(LoginDialog.RC_SIGN_IN, signIn.requestCode);
        // A cancelled result shows link_error and leaves the dialog open.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        SdkTestSupport.waitForHttp();
        assertEquals(toast("link_error"), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        click(dialog, "img_google");
        signIn = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra("id", "g-42").putExtra("email", "g42@mail.example"));
        SdkTestSupport.waitForHttp();
        assertFalse(dialog.isShowing());
        assertEquals(lua((String) SpUtil.get(app, "sdkuid", "")), Cocos2dxLuaJavaBridge.getReceived(LUA));
    }

    @Test
    public void facebookLoginReachesLuaThroughTheActivityResult() {
        Dialog dialog = login();
        click(dialog, "img_facebook");
        IntentForResult facebook = shadowOf(activity).getNextStartedActivityForResult();
        // The Facebook result carries its token in the "access_token" extra.
        shadowOf(activity).receiveResult(facebook.intent, Activity.RESULT_OK, new Intent().putExtra("access_token", "fb-token-1"));
        SdkTestSupport.waitForHttp();
        assertFalse(dialog.isShowing());
        String uid = (String) SpUtil.get(app, "sdkuid", "");
        assertEquals(lua(uid), Cocos2dxLuaJavaBridge.getReceived(LUA));
    }
}
