/*
 * Robolectric tests that call GameApi directly against GameServer. They cover server-list
 * fallback, accounts and passwords, phone binding, activation flags, update prompts, Facebook
 * calls, the pay lock, currency, share info, IM login data and device info. Every call follows one
 * pattern: an anonymous listener appends one string per outcome to got,
 * SdkTestSupport.waitForHttp() lets the asynchronous answer arrive, and take() asserts that
 * exactly one outcome was recorded and removes it. The helpers register, login, phoneCode,
 * bindPhone and checkBound each wrap one call in that pattern, so tests can chain them, for
 * example comparing the uid from register with the one from login.
 */
package com.zalbezo.gp.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.zalbezo.gp.SdkTestSupport;
import com.zalbezo.gp.listener.ActionCallback;
import com.zalbezo.gp.listener.BindCallback;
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
import com.zalbezo.gp.listener.OnPwdEditListener;
import com.zalbezo.gp.listener.OnShareInfoListener;
import com.zalbezo.gp.listener.SendCodeCallback;
import com.zalbezo.gp.model.FacebookEntity;
import com.zalbezo.gp.utils.AESEncode;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.SpUtil;
import com.zalbezo.stub.GameServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * GameApi's jobs against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class GameApiTest {
    /**
     * Every code request and binding uses this phone number. GameServer.sentCode(PHONE) reads back
     * the code the server issued for it.
     */
    private static final String PHONE = "13800000001";
    private Application app;
    private String root;
    private GameApi api;
    /** What the listeners were told. */
    private final List<String> got = new ArrayList<>();

    @Before
    public void setUp() {
        // Shared state is reset first, so getInstance builds a fresh GameApi for the new settings.
        app = SdkTestSupport.setUp();
        root = GameServer.baseUrl();
        api = GameApi.getInstance();
    }

    @Test
    public void loadServerUrlFallsBackThroughTheListThenTheBackupList() {
        // Records the URL that was chosen, or "fail" when none was found.
        InitCallback callback = new InitCallback() {
            @Override
            public void onUrlLoaded(String url) {
                got.add(url);
            }

            @Override
            public void onFailure() {
                got.add("fail");
            }
        };
        // With s1, the first entry of the configured list, down, the next entry s2 is used and
        // saved as GameConfig's base URL.
        GameServer.setDown("s1", true);
        api.loadServerUrl(app, callback);
        SdkTestSupport.waitForHttp();
        assertEquals(root + "s2/", take());
        assertEquals(root + "s2/", GameConfig.getInstance(app).getBaseUrl());

        // Once every listed server and st (the URL-list service) are down, the load fails.
        // Bringing st back lets the next load fetch the backup list and use its first entry, b1.
        GameServer.setDown("s2", true);
        GameServer.setDown("s3", true);
        GameServer.setDown("st", true);
        api.loadServerUrl(app, callback);
        SdkTestSupport.waitForHttp();
        assertEquals("fail", take());
        GameServer.setDown("st", false);
        api.loadServerUrl(app, callback);
        SdkTestSupport.waitForHttp();
        assertEquals(root + "b1/", take());
        assertEquals(root + "b1/", GameConfig.getInstance(app).getBaseUrl());
        // After the backup load, the urllist2 preference holds the b3/ address, as asserted.
        assertEquals(root + "b3/", SpUtil.get(app, "urllist2", ""));

        // With every backup down, the load fails even though st answers.
        for (String base : new String[]{"b1", "b2", "b3"}) {
            GameServer.setDown(base, true);
        }
        api.loadServerUrl(app, callback);
        SdkTestSupport.waitForHttp();
        assertEquals("fail", take());
    }

    @Test
    public void registerThenLoginAndItsFailures() {
        // register returns the new uid, and login with the same pair returns it too. Failure
        // codes: wrong password 202, unknown account 201, name already registered 401.
        String uid = register("alice", "secret1", "alice@mail.example");
        assertEquals(uid, login("alice", "secret1"));
        assertEquals("fail:202", login("alice", "wrong1"));
        assertEquals("fail:201", login("nobody", "secret1"));
        assertEquals("fail:401", register("alice", "other1", ""));
    }

    @Test
    public void findPasswordNeedsTheAccountsEmail() {
        register("alice", "secret1", "alice@mail.example");
        OnFindPasswordListener listener = new OnFindPasswordListener() {
            @Override
            public void onSuccess() {
                got.add("ok");
            }

            @Override
            public void onFailure(String code) {
                got.add("fail:" + code);
            }
        };
        // The reset succeeds only when the email matches the one given at registration. For any
        // other email, only the fail: prefix is checked.
        api.findPassword(app, "alice", "alice@mail.example", listener);
        SdkTestSupport.waitForHttp();
        assertEquals("ok", take());
        api.findPassword(app, "alice", "someone@mail.example", listener);
        SdkTestSupport.waitForHttp();
        assertTrue(take().startsWith("fail:"));
    }

    @Test
    public void phoneIsBoundWithTheTextedCodeOnly() {
        // checkBound turns checkBindPhone's three callbacks into "bound", "notBound" or "failed".
        assertEquals("notBound", checkBound("u1"));
        String token = phoneCode("u1");
        // A wrong code fails with 108 and leaves the phone unbound. The code the server actually
        // sent succeeds with 100.
        assertEquals("fail:108", bindPhone("u1", token, "000000"));
        assertEquals("notBound", checkBound("u1"));
        assertEquals("ok:100", bindPhone("u1", token, GameServer.sentCode(PHONE)));
        assertEquals("bound", checkBound("u1"));
    }

    @Test
    public void changePasswordWithTheBoundPhonesCode() {
        String uid = register("bob", "secret1", "");
        // The phone is bound first, then a new code token is requested; the change is made with
        // that token and the matching sent code.
        bindPhone(uid, phoneCode(uid), GameServer.sentCode(PHONE));
        String token = phoneCode(uid);
        api.changePassword(app, uid, "+86", PHONE, "secret1", "secret2", token, GameServer.sentCode(PHONE),
                new OnPwdEditListener() {
                    @Override
                    public void onSuccess(String code) {
                        got.add("ok");
                    }

                    @Override
                    public void onFailure(String message) {
                        got.add("fail:" + message);
                    }
                });
        SdkTestSupport.waitForHttp();
        assertEquals("ok", take());
        // After the change, only the new password logs in; the old one gets 202.
        assertEquals(uid, login("bob", "secret2"));
        assertEquals("fail:202", login("bob", "secret1"));
    }

    @Test
    public void bindAccountNamesTheGuestAccountUnlessTheNameIsTaken() {
        String guest = register("guest1", "g12345", "");
        register("dave", "secret1", "");
        BindCallback callback = new BindCallback() {
            @Override
            public void onSuccess(String status) {
                got.add("ok");
            }

            @Override
            public void onFailure(String code) {
                got.add("fail:" + code);
            }
        };
        // Binding the guest to a name that is already registered fails with 401. A free name
        // succeeds, and the guest's uid then logs in with the new name and password.
        api.bindAccount(app, guest, "dave", "secret2", "guest1", "g12345", callback);
        SdkTestSupport.waitForHttp();
        assertEquals("fail:401", take());
        api.bindAccount(app, guest, "carol", "secret2", "guest1", "g12345", callback);
        SdkTestSupport.waitForHttp();
        assertEquals("ok", take());
        assertEquals(guest, login("carol", "secret2"));
    }

    @Test
    public void activeInfoFlagsReachTheListener() {
        GameServer.setFlag("fbflag", "1");
        GameServer.setFlag("paymentflag", "0");
        GameServer.setFlag("rateflag", "1");
        GameServer.setFlag("Share", "1");
        // With these four flags, the listener receives true,false,true,true, and the fbshare
        // preference is written as "1".
        api.getActiveInfo(app, GameServer.GAME_ID, GameServer.CLIENT_SECRET, "s9", "r9", "100001", new OnActiveListener() {
            @Override
            public void onSuccess(boolean isFbShow, boolean isMorePayShow, boolean isFbEffectShow, boolean isEvalShow) {
                got.add(isFbShow + "," + isMorePayShow + "," + isFbEffectShow + "," + isEvalShow);
            }
        });
        SdkTestSupport.waitForHttp();
        assertEquals("true,false,true,true", take());
        assertEquals("1", SpUtil.get(app, "fbshare", ""));
    }

    @Test
    public void checkUpdatePromptsForcedAndOptionalUpdates() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActionCallback callback = new ActionCallback() {
            @Override
            public void onSuccess() {
                got.add("prompt");
            }

            @Override
            public void onFailure() {
                got.add("none");
            }
        };
        // With no update offered, the callback reports failure and no dialog is shown.
        api.checkUpdate(activity, callback);
        SdkTestSupport.waitForHttp();
        assertEquals("none", take());
        assertNull(ShadowDialog.getLatestDialog());

        // A forced update shows the server's message and hides cancel. OK opens the store's
        // details URL built from the package name.
        GameServer.offerUpdate("9.0", true, "Version 9 is out", "com.zalbezo.doz");
        api.checkUpdate(activity, callback);
        SdkTestSupport.waitForHttp();
        assertEquals("prompt", take());
        Dialog forced = ShadowDialog.getLatestDialog();
        assertEquals("Version 9 is out", ((TextView) find(forced, "message")).getText().toString());
        assertEquals(View.GONE, find(forced, "cancel_btn").getVisibility());
        find(forced, "ok_btn").performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.zalbezo.doz", store.getDataString());

        // An optional update keeps the cancel button visible.
        GameServer.offerUpdate("9.0", false, "Version 9 is out", "com.zalbezo.doz");
        api.checkUpdate(activity, callback);
        SdkTestSupport.waitForHttp();
        assertEquals("prompt", take());
        assertEquals(View.VISIBLE, find(ShadowDialog.getLatestDialog(), "cancel_btn").getVisibility());

        // When the target is a URL rather than a package name, OK opens that URL directly.
        GameServer.offerUpdate("9.0", false, "Version 9 is out", "https://play.example/doz.apk");
        api.checkUpdate(activity, callback);
        SdkTestSupport.waitForHttp();
        assertEquals("prompt", take());
        find(ShadowDialog.getLatestDialog(), "ok_btn").performClick();
        assertEquals("https://play.example/doz.apk", shadowOf(activity).getNextStartedActivity().getDataString());

        // switch=0 turns the check off, and the callback reports failure although an update is
        // still offered.
        GameServer.setFlag("switch", "0");
        api.checkUpdate(activity, callback);
        SdkTestSupport.waitForHttp();
        assertEquals("none", take());
    }

    @Test
    public void facebookBindReportsAGraphFailure() {
        // A current token is needed for facebookBind to reach the graph service, which is down
        // here, so the listener gets a failure.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token"));
        GameServer.setDown("graph", true);
        api.facebookBind(app, GameServer.GAME_ID, GameServer.CLIENT_SECRET, new OnFacebookBindListener() {
            @Override
            public void onSuccess(String uid, String isNew) {
                got.add(uid);
            }

            @Override
            public void onFailure(String message) {
                got.add("fail");
            }
        });
        SdkTestSupport.waitForHttp();
        // The token is cleared before the assertion, so a failing take() cannot leave it set.
        AccessToken.setCurrentAccessToken(null);
        assertEquals("fail", take());
    }

    @Test
    public void facebookProfileIsStored() {
        FacebookEntity profile = new FacebookEntity();
        profile.setClientId(GameServer.GAME_ID);
        profile.setClientSecret(GameServer.CLIENT_SECRET);
        profile.setId("1000000001");
        profile.setName("Alice Example");
        api.uploadFacebookProfile(app, profile);
        SdkTestSupport.waitForHttp();
        // get(0) is the first storeFacebook request; the profile's id and name travel as its
        // fields.
        Map<String, String> sent = GameServer.received("storeFacebook").get(0);
        assertEquals("1000000001", sent.get("id"));
        assertEquals("Alice Example", sent.get("name"));
    }

    @Test
    public void checkPayStatusWritesTheLockTimeOnlyWhenLocked() {
        // Without a lock, locktime stays empty.
        api.checkPayStatus(app, "r1", "100001");
        SdkTestSupport.waitForHttp();
        assertEquals("", SpUtil.get(app, "locktime", ""));
        // With Islock=1, locktime is written in the form yyyy-MM-dd HH:mm, and a preference keyed
        // by the uid is set to "1".
        GameServer.setFlag("Islock", "1");
        api.checkPayStatus(app, "r1", "100001");
        SdkTestSupport.waitForHttp();
        assertTrue(((String) SpUtil.get(app, "locktime", "")).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals("1", SpUtil.get(app, "100001", ""));
    }

    @Test
    public void localCurrencyIsStored() {
        GameServer.setFlag("currency", "2");
        // The currency flag is stored under localc. For an unknown game id, the stored value
        // becomes "1".
        api.getLocalCurrency(app, GameServer.GAME_ID);
        SdkTestSupport.waitForHttp();
        assertEquals("2", SpUtil.get(app, "localc", ""));
        api.getLocalCurrency(app, "unknown-game");
        SdkTestSupport.waitForHttp();
        assertEquals("1", SpUtil.get(app, "localc", ""));
    }

    @Test
    public void shareInfoReachesTheListenerAndAFailureIsReported() {
        OnShareInfoListener listener = new OnShareInfoListener() {
            @Override
            public void onSuccess(String sharePic, String content, String url, String appUrl) {
                got.add(sharePic + "|" + content + "|" + url + "|" + appUrl);
            }

            @Override
            public void onFailure(String message) {
                got.add("fail");
            }
        };
        // The appurl flag comes back as the fourth listener field and is also stored. The share
        // picture is served from the server root.
        GameServer.setFlag("appurl", "com.example.other");
        api.getShareInfo(app, listener);
        SdkTestSupport.waitForHttp();
        assertEquals(root + "img/share.png|Come and play|https://play.example/game|com.example.other", take());
        assertEquals("com.example.other", SpUtil.get(app, "appurl", ""));
        // With s1 down, the share-info request fails and the listener reports it.
        GameServer.setDown("s1", true);
        api.getShareInfo(app, listener);
        SdkTestSupport.waitForHttp();
        assertEquals("fail", take());
    }

    @Test
    public void facebookLikeLinkReachesTheListener() {
        // The Likelink flag is passed to the listener unchanged as the link.
        GameServer.setFlag("Likelink", "https://www.facebook.com/otherpage");
        api.getFacebookLikeLink(app, "s1", "r1", "100001", new OnFacebookLineListener() {
            @Override
            public void onSuccess(String link) {
                got.add(link);
            }

            @Override
            public void onFailure(String message) {
                got.add("fail");
            }
        });
        SdkTestSupport.waitForHttp();
        assertEquals("https://www.facebook.com/otherpage", take());
    }

    @Test
    public void userPayDataGivesTheImLogin() {
        api.getUserPayData(app, "s1", "r1", "100001", new ImLoginCallback() {
            @Override
            public void onSuccess(String account, String token, String cusId) {
                got.add(account + "|" + token.isEmpty() + "|" + cusId);
            }

            @Override
            public void onFailure() {
                got.add("fail");
            }
        });
        SdkTestSupport.waitForHttp();
        // The listener gets the IM account, a non-empty token and the customer-service id; only
        // the token's emptiness is checked.
        assertEquals("im100001|false|service01", take());
    }

    @Test
    public void deviceInfoIsSentOncePerDevice() throws Exception {
        // The device-info request does not start at once, so waitUntil first waits for pushHdInfo
        // to arrive; waitForHttp alone could pass before any call had started.
        api.collectDeviceInfo(app, GameServer.GAME_ID, "alice", "secret1", "100001");
        SdkTestSupport.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return !GameServer.received("pushHdInfo").isEmpty();
            }
        });
        SdkTestSupport.waitForHttp();
        Map<String, String> sent = GameServer.received("pushHdInfo").get(0);
        assertEquals("alice", sent.get("username"));
        // The ANDROID_ID is the one set in SdkTestSupport.setUp. The password is stored
        // AES-encrypted, and decrypting it gives the plain value.
        assertEquals("a1b2c3d4e5f60718", sent.get("android_android_id"));
        assertEquals("2", sent.get("devicetype"));
        assertEquals("secret1", new AESEncode().decrypt((String) SpUtil.get(app, "password", "")));

        // A second user on the same device: the test waits until the stored username becomes bob.
        // pushHdInfo is still received only once, and the stored password remains non-empty.
        api.collectDeviceInfo(app, GameServer.GAME_ID, "bob", "secret2", "100002");
        SdkTestSupport.waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return "bob".equals(SpUtil.get(app, "username", ""));
            }
        });
        SdkTestSupport.waitForHttp();
        assertEquals(1, GameServer.received("pushHdInfo").size());
        assertFalse(SpUtil.get(app, "password", "").equals(""));
    }

    /**
     * Registers through GameApi and returns the new uid, or "fail:" followed by the server's code.
     */
    private String register(String name, String password, String email) {
        api.register(app, name, password, email, new OnAccountCreatedListener() {
            @Override
            public void onSuccess(String uid) {
                got.add(uid);
            }

            @Override
            public void onFailure(String code) {
                got.add("fail:" + code);
            }
        });
        SdkTestSupport.waitForHttp();
        return take();
    }

    /**
     * Logs in with the game id and client secret from GameServer; returns the uid or "fail:" plus
     * the code.
     */
    private String login(String name, String password) {
        api.nativeLogin(app, GameServer.GAME_ID, GameServer.CLIENT_SECRET, name, password, new OnAccountLoginListener() {
            @Override
            public void onSuccess(String uid) {
                got.add(uid);
            }

            @Override
            public void onFailure(String code) {
                got.add("fail:" + code);
            }
        });
        SdkTestSupport.waitForHttp();
        return take();
    }

    /**
     * Asks for a code for PHONE; returns the token from the answer, which bindPhone and
     * changePassword need together with the code.
     */
    private String phoneCode(String uid) {
        api.getPhoneCode(app, uid, PHONE, "+86", new SendCodeCallback() {
            @Override
            public void onSuccess(String token) {
                got.add(token);
            }

            @Override
            public void onFailure(String message) {
                got.add("fail:" + message);
            }
        });
        SdkTestSupport.waitForHttp();
        return take();
    }

    /**
     * Binds PHONE for the uid with the given token and code; returns "ok:" or "fail:" plus the
     * code.
     */
    private String bindPhone(String uid, String token, String code) {
        api.bindPhone(app, "s1", "r1", uid, "+86", PHONE, token, code, new OnBindPhoneListener() {
            @Override
            public void onSuccess(String code) {
                got.add("ok:" + code);
            }

            @Override
            public void onFailure(String code, String message) {
                got.add("fail:" + code);
            }
        });
        SdkTestSupport.waitForHttp();
        return take();
    }

    private String checkBound(String uid) {
        api.checkBindPhone(app, "s1", "r1", uid, new ImCheckCallback() {
            @Override
            public void onBound() {
                got.add("bound");
            }

            @Override
            public void onNotBound() {
                got.add("notBound");
            }

            @Override
            public void onFailed() {
                got.add("failed");
            }
        });
        SdkTestSupport.waitForHttp();
        return take();
    }

    private View find(Dialog dialog, String id) {
        // Looks the view up by resource name, because ids are resolved at run time through
        // MResource.
        return dialog.findViewById(MResource.getIdByName(app, "id", id));
    }

    /** The one thing the listeners were told since the last take. */
    private String take() {
        // Fails with the list contents as the message when zero or several outcomes were recorded.
        // Removing the outcome leaves got empty for the next call.
        assertEquals(got.toString(), 1, got.size());
        return got.remove(0);
    }
}
