/*
 * Drives the floating menu under Robolectric as a player would: each test starts from a registered
 * player and a built AppActivity, then logs in or submits a role, clicks the float, clicks an
 * entry and checks the dialogs, toasts, started intents and requests GameServer received. The
 * float and its menu are found among the views added to the activity's WindowManager, not in the
 * activity's layout. Views are looked up by resource name through MResource. Every helper click
 * first idles the main looper for a second and then waits with SdkTestSupport.waitForHttp, so
 * clicks never arrive closer together than the click guard allows.
 */
package com.zalbezo.gp.floats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.zalbezo.doz.AppActivity;
import com.zalbezo.doz.plugin.Sdk;
import com.zalbezo.gp.SdkTestSupport;
import com.zalbezo.gp.api.GameApi;
import com.zalbezo.gp.listener.OnAccountCreatedListener;
import com.zalbezo.gp.listener.OnBindPhoneListener;
import com.zalbezo.gp.listener.SendCodeCallback;
import com.zalbezo.gp.ui.BindAccountDialog;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.SpUtil;
import com.zalbezo.stub.GameServer;
import com.netease.nim.uikit.NimUIKit;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The floating menu's entries, each reached as a player does: the game starts, a role enters, the
 * float is clicked, then the entry.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatMenuTest {
    /**
     * Phone number used by the bind and password tests and by bindPhoneOnServer;
     * GameServer.sentCode(PHONE) reads back the code sent to it.
     */
    private static final String PHONE = "912345678";
    private Activity activity;
    /**
     * Set in setUp and passed as the role's user id by enterRole and by bindPhoneOnServer; it
     * stays null if registration ends in onFailure.
     */
    private String uid;

    @Before
    public void setUp() {
        // Support setup comes before the activity is built, and waitForHttp after it, so requests
        // started by the activity's setup have finished before the player registers.
        SdkTestSupport.setUp();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        SdkTestSupport.waitForHttp();
        uid = register("player01", "secret01");
    }

    @Test
    public void floatShowsAtLoginAndForARoleDocksWhereDraggedAndHides() {
        // Set before login so the contact entry of the login-time menu can be checked against this
        // exact chat id.
        GameServer.setFlag("cus_service", "service-login");
        Sdk.login();
        SdkTestSupport.waitForHttp();
        FloatLayout floatView = floatView();
        assertNotNull(floatView);
        // Without a role the menu offers contact instead of the account centre.
        openMenu();
        assertEquals(View.GONE, entry("ll_float_account").getVisibility());
        click("ll_float_contect");
        assertEquals("service-login", NimUIKit.getChatId());

        // Down at x=10, then move and up at x=300; the test expects this to store the right side
        // and give the float a positive window x.
        drag(floatView, 10, 300);
        assertTrue(new FloatPositionStore(activity).isOnRightSide());
        assertTrue(((WindowManager.LayoutParams) floatView.getLayoutParams()).x > 0);

        openMenu();
        View mainButton = entry("ll_float_main_btn");
        ViewGroup menu = (ViewGroup) mainButton.getParent();
        // On the right side the main button must be the menu's last child; its parent is taken as
        // the menu container.
        assertEquals("the right-hand menu ends with its button", menu.getChildCount() - 1, menu.indexOfChild(mainButton));
        click("ll_float_setting");
        // The setting entry opens a confirmation dialog, and its ok button removes the float
        // window entirely, so floatView() returns null.
        ShadowDialog.getLatestDialog().findViewById(id("ok_btn")).performClick();
        assertNull(floatView());

        // A role shows it again, on the side it was docked, with the account centre.
        enterRole();
        // The float is shown again on the right because the docked side persists while it is
        // hidden.
        assertTrue(((WindowManager.LayoutParams) floatView().getLayoutParams()).x > 0);
        openMenu();
        assertEquals(View.VISIBLE, entry("ll_float_account").getVisibility());
        assertEquals(View.GONE, entry("ll_float_contect").getVisibility());
    }

    @Test
    public void accountCentreBindsAPhoneWithTheAreaPickedAndTheCode() {
        enterRole();
        Dialog centre = openAccountCentre();
        click(centre, "im_phone");
        Dialog bind = ShadowDialog.getLatestDialog();
        click(bind, "et_are");
        Dialog picker = ShadowDialog.getLatestDialog();
        ((TextView) picker.findViewById(id("country_et_search"))).setText("jap");
        ListView list = picker.findViewById(id("country_lv_list"));
        // Position getHeaderViewsCount() is the first data row after any header views, i.e. the
        // first country left after filtering on "jap"; the id comes from the adapter at that same
        // position.
        list.performItemClick(null, list.getHeaderViewsCount(), list.getAdapter().getItemId(list.getHeaderViewsCount()));
        assertEquals("+81", text(bind, "tv_are"));
        assertEquals("Japan", text(bind, "tv_imphonecity"));

        click(bind, "im_getcode");
        // With an empty phone field the code request is refused locally with this toast.
        assertEquals(string("content_can_not_be_empty"), ShadowToast.getTextOfLatestToast());
        type(bind, "et_phone", PHONE);
        click(bind, "im_getcode");
        // The area picked in the country list is the "area" parameter of the first getPhoneCode
        // request.
        assertEquals("+81", GameServer.received("getPhoneCode").get(0).get("area"));
        type(bind, "et_code", "000000");
        click(bind, "im_ok");
        // A code that was never sent is rejected, and the server's message is shown as it is.
        assertEquals("Wrong verification code", ShadowToast.getTextOfLatestToast());
        type(bind, "et_code", GameServer.sentCode(PHONE));
        click(bind, "im_ok");
        assertEquals(string("im_bind_ok"), ShadowToast.getTextOfLatestToast());
        // A successful bind closes only the bind dialog; the account centre stays open beneath it.
        assertFalse(bind.isShowing());
        assertTrue(centre.isShowing());

        // Bound now: the centre says so.
        click(centre, "im_phone");
        assertEquals(string("phone_already_bound"), text(ShadowDialog.getLatestDialog(), "message"));
    }

    @Test
    public void passwordAsksForAPhoneFirstThenChangesWithTheCode() {
        enterRole();
        Dialog centre = openAccountCentre();
        click(centre, "im_mima");
        Dialog prompt = ShadowDialog.getLatestDialog();
        // Without a bound phone, the password entry first shows this prompt, and its ok button
        // leads to the bind dialog rather than the password form.
        assertEquals(string("bind_phone_first"), text(prompt, "message"));
        click(prompt, "ok_btn");
        Dialog bind = ShadowDialog.getLatestDialog();
        assertNotNull(bind.findViewById(id("tv_are")));
        click(bind, "im_phone_back");
        assertTrue(centre.isShowing());

        // Binds through GameApi directly, so the next click on the password entry opens the
        // password form instead of the prompt.
        bindPhoneOnServer();
        click(centre, "im_mima");
        Dialog password = ShadowDialog.getLatestDialog();
        type(password, "et_phone", PHONE);
        click(password, "im_getcode");
        type(password, "et_code", GameServer.sentCode(PHONE));
        type(password, "et_oldpwd", "secret01");
        type(password, "et_newpwd", "secret02");
        click(password, "im_ok");
        assertEquals(string("im_edit_ok"), ShadowToast.getTextOfLatestToast());
        // The new password reaches the server as "new_pwd" of the first editPwd request.
        assertEquals("secret02", GameServer.received("editPwd").get(0).get("new_pwd"));
        assertTrue(centre.isShowing());
    }

    @Test
    public void accountCentreContactAndTopUp() {
        GameServer.setFlag("cus_service", "service-centre");
        enterRole();
        Dialog centre = openAccountCentre();
        click(centre, "im_contest");
        assertEquals("service-centre", NimUIKit.getChatId());
        // The IM account name is "im" followed by the player's uid.
        assertEquals("im" + uid, NimUIKit.getAccount());
        // The cached token has expired: the IM refuses it once, then a new one is fetched.
        SpUtil.put(activity, "imtoken", "");
        GameServer.setFlag("cus_service", "service-new");
        click(centre, "im_contest");
        assertEquals(string("im_buzy"), ShadowToast.getTextOfLatestToast());
        click(centre, "im_contest");
        assertEquals("service-new", NimUIKit.getChatId());

        click(centre, "im_topup");
        // The top-up entry opens a dialog holding the web_molpay view.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(id("web_molpay")));
    }

    @Test
    public void shareSendsThePictureThroughTheSystemAndTheLinkToFacebook() {
        enterRole();
        openMenu();
        click("ll_float_share");
        Dialog share = ShadowDialog.getLatestDialog();
        click(share, "float_share_tw");
        // The chooser is not started within the click itself, so each check idles the main looper
        // and peeks, without consuming it, until a started activity is recorded.
        SdkTestSupport.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return shadowOf(activity).peekNextStartedActivity() != null;
        });
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser carries the real send intent in EXTRA_INTENT, and that intent carries the
        // picture's Uri in EXTRA_STREAM; the file behind it must be non-empty.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("image/*", send.getType());
        assertTrue(new File(picture.getPath()).length() > 0);

        click(share, "float_share_fb");
        // The Facebook share is checked only through a log line under the tag "EyouSDK" that
        // begins with "float_share_fb".
        assertTrue(ShadowLog.getLogsForTag("EyouSDK").stream().anyMatch(log -> log.msg.startsWith("float_share_fb")));
    }

    @Test
    public void appAndFacebookEntriesOpenTheAppItsStoreAndThePage() {
        enterRole();
        openMenu();
        click("ll_float_app");
        // With no appurl flag set, the app entry starts AppActivity itself.
        assertEquals(AppActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        GameServer.setFlag("appurl", "com.example.other");
        openMenu();
        click("ll_float_app");
        Intent store = shadowOf(activity).getNextStartedActivity();
        // With appurl naming another package, the entry opens that package's market details page.
        assertEquals("market://details?id=com.example.other", store.getDataString());

        openMenu();
        click("ll_float_facebook");
        assertEquals("https://www.facebook.com/gamepage", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void guestBindsHisAccountFromTheMenu() {
        // Registered first so that binding the guest to this name fails as a duplicate.
        register("taken001", "secret01");
        String guest = register("guest001", "guestpw");
        // These four preferences make the device's saved account the guest one before the role
        // enters, which is what shows the bind entry.
        SpUtil.put(activity, "sdkuid", guest);
        SpUtil.put(activity, "tourname", "guest001");
        SpUtil.put(activity, "tourpassword", "guestpw");
        SpUtil.put(activity, "istour", "1");
        enterRole();
        openMenu();
        click("ll_float_bind");
        Dialog bind = ShadowDialog.getLatestDialog();
        type(bind, "et_name", "taken001");
        type(bind, "et_mima", "newpass1");
        click(bind, "tv_bind_ok");
        assertEquals("綁定失敗，帳號重複", ShadowToast.getTextOfLatestToast());

        type(bind, "et_name", "named001");
        click(bind, "tv_bind_ok");
        assertEquals(string("user_bind_succsee"), ShadowToast.getTextOfLatestToast());
        // A successful bind clears the guest mark, and the next menu hides the bind entry.
        assertEquals("0", SpUtil.get(activity, "istour", ""));
        openMenu();
        assertEquals(View.GONE, entry("ll_float_bind").getVisibility());
    }

    @Test
    public void aSuccessfulBindTellsItsCallerThatItClosed() {
        String guest = register("guest002", "guestpw");
        SpUtil.put(activity, "sdkuid", guest);
        SpUtil.put(activity, "tourname", "guest002");
        SpUtil.put(activity, "tourpassword", "guestpw");
        // One-element array, so the lambda can count calls to the close callback.
        final int[] closed = {0};
        // The constructor shows the dialog itself; it is then fetched as the latest dialog.
        new BindAccountDialog(activity, () -> closed[0]++);
        Dialog bind = ShadowDialog.getLatestDialog();
        type(bind, "et_name", "named002");
        type(bind, "et_mima", "newpass2");
        click(bind, "tv_bind_ok");
        assertFalse(bind.isShowing());
        assertEquals(1, closed[0]);
    }

    /** A role enters the game, as Lua reports it. */
    private void enterRole() {
        // Role "r1" in zone "z1", the same ids bindPhoneOnServer sends to bindPhone.
        Sdk.submitLoginGameRole("r1", "Hero", 1, "z1", "Zone 1", 1, uid);
        SdkTestSupport.waitForHttp();
    }

    private Dialog openAccountCentre() {
        openMenu();
        click("ll_float_account");
        return ShadowDialog.getLatestDialog();
    }

    private void openMenu() {
        // Passes the click guard's time before the float is clicked; idling afterwards lets the
        // menu show.
        later();
        floatView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks an entry of the open menu. */
    private void click(String name) {
        later();
        entry(name).performClick();
        // Entries may send requests, so each click waits for them before the test asserts.
        SdkTestSupport.waitForHttp();
    }

    private void click(Dialog dialog, String name) {
        later();
        dialog.findViewById(id(name)).performClick();
        SdkTestSupport.waitForHttp();
    }

    /** Lets the click guard's time pass, as between a player's taps. */
    private static void later() {
        // idleFor moves Robolectric's clock forward a second while running the main looper's due
        // tasks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void drag(View view, float fromX, float toX) {
        // All three events share downTime t, with event times t, t+50 and t+100 and y moving from
        // 300 to 320.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, 320, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 320, 0));
    }

    private List<View> windows() {
        // Robolectric's shadow of the WindowManager keeps every view added to it, which is where
        // the float and its menu live.
        return ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /**
     * Returns the first FloatLayout window, or null while the float is hidden.
     */
    private FloatLayout floatView() {
        for (View view : windows()) {
            if (view instanceof FloatLayout) {
                return (FloatLayout) view;
            }
        }
        return null;
    }

    /**
     * Searches every window's tree for the id, because the menu is its own window; it fails the
     * test with the name when no window holds it.
     */
    private View entry(String name) {
        for (View view : windows()) {
            View found = view.findViewById(id(name));
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("no open menu with " + name);
    }

    private String register(String name, String password) {
        // Holder for the uid from the anonymous listener; it stays null if registration fails.
        final String[] got = new String[1];
        GameApi.getInstance().register(activity, name, password, "", new OnAccountCreatedListener() {
            @Override
            public void onSuccess(String newUid) {
                got[0] = newUid;
            }

            @Override
            public void onFailure(String code) {
            }
        });
        SdkTestSupport.waitForHttp();
        return got[0];
    }

    /** Binds PHONE to the player, as an earlier visit to the bind dialog would have. */
    private void bindPhoneOnServer() {
        final String[] token = new String[1];
        // Requests a code for PHONE with area "+886"; the token from onSuccess is passed to
        // bindPhone together with the code GameServer sent.
        GameApi.getInstance().getPhoneCode(activity, uid, PHONE, "+886", new SendCodeCallback() {
            @Override
            public void onSuccess(String t) {
                token[0] = t;
            }

            @Override
            public void onFailure(String message) {
            }
        });
        SdkTestSupport.waitForHttp();
        // Listeners are left empty; the bind's effect is checked through the account centre
        // afterwards.
        GameApi.getInstance().bindPhone(activity, "z1", "r1", uid, "+886", PHONE, token[0], GameServer.sentCode(PHONE), new OnBindPhoneListener() {
            @Override
            public void onSuccess(String code) {
            }

            @Override
            public void onFailure(String code, String message) {
            }
        });
        SdkTestSupport.waitForHttp();
    }

    private void type(Dialog dialog, String name, String text) {
        ((TextView) dialog.findViewById(id(name))).setText(text);
    }

    private String text(Dialog dialog, String name) {
        return ((TextView) dialog.findViewById(id(name))).getText().toString();
    }

    /**
     * Resolves a view id from its resource name at run time through MResource.
     */
    private int id(String name) {
        return MResource.getIdByName(activity, "id", name);
    }

    /**
     * Looks up the string resource by name, then reads its text from the activity.
     */
    private String string(String name) {
        return activity.getString(MResource.getIdByName(activity, "string", name));
    }
}
