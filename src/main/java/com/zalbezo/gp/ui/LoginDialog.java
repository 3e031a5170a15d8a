/*
 * Shows a full-screen login dialog and routes each control to one login path: account, register,
 * guest, Google or Facebook. Every successful path ends in loginSuccess, which stores the uid and
 * guest flag, closes the dialog and calls the OnLoginListener. Every failure goes through failed,
 * which shows a toast and calls onLoginFailed. showDialog must run before accountLogin, because
 * the login reads the input fields that showDialog finds. Google sign-in leaves the activity, so
 * its result comes back through the static current, which onActivityResult reads on any instance.
 */
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.zalbezo.gp.EyouSDK;
import com.zalbezo.gp.api.GameApi;
import com.zalbezo.gp.api.GameConfig;
import com.zalbezo.gp.listener.OnAccountCreatedListener;
import com.zalbezo.gp.listener.OnAccountLoginListener;
import com.zalbezo.gp.listener.OnFacebookBindListener;
import com.zalbezo.gp.listener.OnFindPasswordListener;
import com.zalbezo.gp.listener.OnGoogleLoginListener;
import com.zalbezo.gp.listener.OnLoginListener;
import com.zalbezo.gp.utils.AESEncode;
import com.zalbezo.gp.utils.EventTracker;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.SpUtil;
import com.zalbezo.gp.utils.ZalbeZoUtil;

import java.security.SecureRandom;
import java.util.Arrays;

/**
 * The SDK's login dialog: account login (with remember-password "flag1" and automatic login
 * "flag2"), register, guest play, find password, Google sign-in and Facebook login. A login keeps
 * the uid ("sdkuid") and whether it is a guest ("istour") and reports the uid to the
 * OnLoginListener; an account login also uploads the device information, which saves the name and
 * password for the next time. The Google sign-in result reaches a new LoginDialog()
 * from EyouSDK, which hands it to the dialog last shown.
 */
public class LoginDialog implements View.OnClickListener {
    /**
     * onActivityResult acts only on this request code, so a host activity that uses 9001 for its
     * own requests would have those results sent here too.
     */
    public static final int RC_SIGN_IN = 9001;

    /**
     * Set by each three-argument constructor, replacing any earlier dialog, and never cleared, so
     * a late result still reaches the last dialog built.
     */
    private static LoginDialog current;

    private Activity activity;
    private OnLoginListener listener;
    private GoogleApiClient googleApiClient;
    private Dialog dialog;
    /**
     * Null until forget_password is clicked; btn_back and btn_getback exist only inside it, so
     * their clicks can only come after it is built.
     */
    private Dialog findDialog;
    private EditText usernameEdit;
    private EditText passwordEdit;
    private CheckBox rememberCheck;
    /**
     * Bound to the stored "flag2"; rememberCheck is bound to "flag1".
     */
    private CheckBox autoLoginCheck;

    /** Only hands a Google sign-in result to the dialog last shown. */
    public LoginDialog() {
    }

    /** Shows the dialog; with automatic login on and a saved account it logs in at once. */
    public LoginDialog(Activity activity, OnLoginListener listener, GoogleApiClient client) {
        this.activity = activity;
        this.listener = listener;
        this.googleApiClient = client;
        current = this;
        showDialog();
        // Starts a local-currency lookup for the game id; this class does not use its result.
        GameApi.getInstance().getLocalCurrency(activity, config().gameId);
        // Automatic login needs flag2 and both fields filled in by showDialog. The password field
        // is filled only when remember is on, so flag2 true with flag1 false leaves it empty and
        // no login starts.
        if ((Boolean) SpUtil.get(activity, "flag2", false) && usernameEdit.length() > 0 && passwordEdit.length() > 0) {
            accountLogin();
        }
    }

    private void showDialog() {
        dialog = newDialog("dialog_login", "dialog_login_blue");
        usernameEdit = (EditText) dialog.findViewById(id("edt_username"));
        passwordEdit = (EditText) dialog.findViewById(id("edt_psw"));
        rememberCheck = (CheckBox) dialog.findViewById(id("btn_select1"));
        autoLoginCheck = (CheckBox) dialog.findViewById(id("btn_select2"));
        // The six main controls share this listener; onClick tells them apart by resource id.
        for (String name : new String[]{"btn_login", "btn_toregist", "btn_touristlogin", "forget_password", "img_google", "img_facebook"}) {
            dialog.findViewById(id(name)).setOnClickListener(this);
        }
        // With nothing stored, remember defaults to on and automatic login to off.
        rememberCheck.setChecked((Boolean) SpUtil.get(activity, "flag1", true));
        autoLoginCheck.setChecked((Boolean) SpUtil.get(activity, "flag2", false));
        usernameEdit.setText((String) SpUtil.get(activity, "username", ""));
        if (rememberCheck.isChecked()) {
            try {
                // The stored password is encrypted with AESEncode; if decryption fails, the field
                // stays empty and the failure is only logged.
                passwordEdit.setText(new AESEncode().decrypt((String) SpUtil.get(activity, "password", "")));
            } catch (Exception e) {
                LogUtil.d("no saved password " + e);
            }
        }
        dialog.show();
    }

    /** A full-screen dialog with the default layout, or the blue one for channels other than "egoogle". */
    private Dialog newDialog(String layout, String blueLayout) {
        Dialog d = new Dialog(activity, MResource.getIdByName(activity, "style", "Dialog_Fullscreen"));
        d.getWindow().getAttributes().windowAnimations = MResource.getIdByName(activity, "style", "dialogAnim");
        // The keyboard starts hidden, and the window resizes when it opens so the fields stay in
        // view.
        d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        String channel = ZalbeZoUtil.getDatainfo(activity, "eyouchannel");
        // A null channel counts as "egoogle". So "egoogle" or no channel picks the first layout,
        // and any other channel, such as "x", picks the blue one.
        d.setContentView(MResource.getIdByName(activity, "layout", (channel == null ? "egoogle" : channel).equals("egoogle") ? layout : blueLayout));
        // The back key does not close it; only a login or btn_back closes a dialog.
        d.setCancelable(false);
        return d;
    }

    @Override
    public void onClick(View v) {
        // Resource ids are resolved by name on each click, so all eight handled ids are looked up
        // until one matches.
        int clicked = v.getId();
        if (clicked == id("btn_login")) {
            accountLogin();
        } else if (clicked == id("btn_toregist")) {
            // A registered account is then treated as an account login with the new name and
            // password; onBack leaves the login dialog open.
            new RegisterDialog(activity, new RegisterDialog.RegisterListener() {
                @Override
                public void onRegistered(String username, String password, String uid) {
                    accountLoggedIn(username, password, uid);
                }

                @Override
                public void onBack() {
                }
            });
        } else if (clicked == id("btn_touristlogin")) {
            guestLogin();
        } else if (clicked == id("forget_password")) {
            // Builds a new find dialog on each click and replaces the field.
            findDialog = newDialog("dialog_find_password", "dialog_find_blue_password");
            findDialog.findViewById(id("btn_getback")).setOnClickListener(this);
            findDialog.findViewById(id("btn_back")).setOnClickListener(this);
            findDialog.show();
        } else if (clicked == id("btn_getback")) {
            findPassword();
        } else if (clicked == id("btn_back")) {
            findDialog.dismiss();
        } else if (clicked == id("img_google")) {
            // The result returns to the host activity, which passes it to onActivityResult.
            activity.startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleApiClient), RC_SIGN_IN);
        } else if (clicked == id("img_facebook")) {
            facebookLogin();
        }
    }

    private void accountLogin() {
        final String name = usernameEdit.getText().toString().trim();
        final String password = passwordEdit.getText().toString().trim();
        // Fields are trimmed first, so input of only spaces counts as empty; the listener is not
        // called for this.
        if (ZalbeZoUtil.isNullOrEmpty(name) || ZalbeZoUtil.isNullOrEmpty(password)) {
            toast("username_pwd_not_null");
            return;
        }
        GameApi.getInstance().nativeLogin(activity, config().gameId, config().clientSecret, name, password, new OnAccountLoginListener() {
            @Override
            public void onSuccess(String uid) {
                // Checkbox states are stored only after a successful login, so toggling them and
                // then failing leaves the stored flags unchanged.
                SpUtil.put(activity, "flag1", rememberCheck.isChecked());
                SpUtil.put(activity, "flag2", autoLoginCheck.isChecked());
                accountLoggedIn(name, password, uid);
            }

            @Override
            public void onFailure(String code) {
                loginFailed(code);
            }
        });
    }

    /**
     * Logs in the guest account kept on this device, or makes a new one (random name and password,
     * as quick register makes them) when there is none or it was bound to a name ("oneTour").
     */
    private void guestLogin() {
        final String tourname = (String) SpUtil.get(activity, "tourname", "");
        final String tourpassword = (String) SpUtil.get(activity, "tourpassword", "");
        // Reuses the stored guest account unless none exists or "oneTour" is true; otherwise it
        // falls through and creates a new one.
        if (!ZalbeZoUtil.isNullOrEmpty(tourname) && !(Boolean) SpUtil.get(activity, "oneTour", false)) {
            GameApi.getInstance().nativeLogin(activity, config().gameId, config().clientSecret, tourname, tourpassword, new OnAccountLoginListener() {
                @Override
                public void onSuccess(String uid) {
                    // "1" in the istour slot marks a guest login; every other path passes "0".
                    loginSuccess(uid, "1", "Guest");
                }

                @Override
                public void onFailure(String code) {
                    loginFailed(code);
                }
            });
            return;
        }
        // Each part lies between 10000 and 99999: a random value of 0.5 gives 5.5 * 10000 = 55000.
        // The name is two such parts joined into ten digits, for example "5500012345".
        final String name = (int) ((Math.random() * 9 + 1) * 10000) + "" + (int) ((Math.random() * 9 + 1) * 10000);
        // A six-digit password from 100000 to 999999: nextDouble 0.25 gives 3.25 * 100000 =
        // 325000.
        final String password = (int) ((new SecureRandom().nextDouble() * 9 + 1) * 100000) + "";
        GameApi.getInstance().register(activity, name, password, "", new OnAccountCreatedListener() {
            @Override
            public void onSuccess(String uid) {
                // Credentials are stored only after the server accepts them, and oneTour is reset
                // so the next guest tap reuses them.
                SpUtil.put(activity, "tourname", name);
                SpUtil.put(activity, "tourpassword", password);
                SpUtil.put(activity, "oneTour", false);
                EventTracker.getInstance().trackRegistration(activity, uid, "Guest");
                loginSuccess(uid, "1", "Guest");
            }

            @Override
            public void onFailure(String code) {
                loginFailed(code);
            }
        });
    }

    private void findPassword() {
        String name = ((EditText) findDialog.findViewById(id("getback_username"))).getText().toString().trim();
        String email = ((EditText) findDialog.findViewById(id("getback_email"))).getText().toString().trim();
        // Both fields must be non-empty after trimming; otherwise only a toast is shown and no
        // request is made.
        if (ZalbeZoUtil.isNullOrEmpty(name) || ZalbeZoUtil.isNullOrEmpty(email)) {
            toast("content_can_not_be_empty");
            return;
        }
        GameApi.getInstance().findPassword(activity, name, email, new OnFindPasswordListener() {
            @Override
            public void onSuccess() {
                toast("email_success");
                findDialog.dismiss();
            }

            @Override
            public void onFailure(String code) {
                // 201 means an unknown user name, 105 a wrong email, and any other code is shown
                // as a network error. The find dialog stays open so the user can retry.
                toast("201".equals(code) ? "the_user_name_is_not_registered" : "105".equals(code) ? "email_is_error" : "network_error");
            }
        });
    }

    /** Hands the Google sign-in result (request 9001) to the dialog last shown. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts on current, not this, because the instance EyouSDK creates has no activity or
        // listener.
        if (requestCode == RC_SIGN_IN && current != null) {
            current.googleLogin(data);
        }
    }

    private void googleLogin(Intent data) {
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        if (!result.isSuccess()) {
            // The listener gets the fixed reason text, and the user sees the link_error string.
            failed("Google sign-in failed", "link_error");
            return;
        }
        GoogleSignInAccount account = result.getSignInAccount();
        // Passes the Google account id and the account itself to the server; isNew is ignored in
        // onSuccess.
        GameApi.getInstance().googleLogin(activity, account.getId(), account, new OnGoogleLoginListener() {
            @Override
            public void onSuccess(String sdkUid, String isNew) {
                loginSuccess(sdkUid, "0", "Google");
            }

            @Override
            public void onFailure(String message) {
                failed(message, "program_error");
            }
        });
    }

    /** Logs in with the current Facebook token, after a Facebook login when there is none. */
    private void facebookLogin() {
        // An existing Facebook token skips the Facebook login screen.
        if (AccessToken.getCurrentAccessToken() != null) {
            facebookBind();
            return;
        }
        // A callback is registered on each click, and its results arrive through
        // EyouSDK.callbackManager.
        LoginManager.getInstance().registerCallback(EyouSDK.callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                facebookBind();
            }

            @Override
            public void onCancel() {
                // A cancel only logs; the listener is not called and the dialog stays open.
                LogUtil.d("facebook login cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                failed(error.toString(), "link_error");
            }
        });
        // Asks only for the email read permission.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("email"));
    }

    private void facebookBind() {
        GameApi.getInstance().facebookBind(activity, config().gameId, config().clientSecret, new OnFacebookBindListener() {
            @Override
            public void onSuccess(String uid, String isNew) {
                loginSuccess(uid, "0", "Facebook");
            }

            @Override
            public void onFailure(String message) {
                failed(message, "program_error");
            }
        });
    }

    /** An account login: the device information upload also saves the name and password. */
    private void accountLoggedIn(String name, String password, String uid) {
        // Used both by account login and by register, so both save the name and password through
        // the device upload.
        GameApi.getInstance().collectDeviceInfo(activity, config().gameId, name, password, uid);
        loginSuccess(uid, "0", "GamePlatform");
    }

    /** Keeps the uid and the guest flag, closes the dialog and reports the uid. */
    private void loginSuccess(String uid, String istour, String method) {
        // The uid is stored before the listener runs, so the listener can already read "sdkuid".
        SpUtil.put(activity, "sdkuid", uid);
        SpUtil.put(activity, "istour", istour);
        EventTracker.getInstance().trackLogin(activity, uid, method);
        toast("login_success");
        // The dialog is closed before the listener is called.
        dialog.dismiss();
        listener.onLoginSuccessful(uid);
    }

    /** The server's login error codes, as the legacy login screen shows them. */
    private void loginFailed(String code) {
        // Example: "202" shows password_is_error, while an unlisted code such as "500" falls to
        // network_error. The raw code is always the reason passed on.
        switch (code) {
            case "101":
                failed(code, "username_verification_failure");
                break;
            case "102":
            case "104":
                failed(code, "program_error");
                break;
            case "103":
                failed(code, "password_verification_failure");
                break;
            case "201":
                failed(code, "the_user_name_is_not_registered");
                break;
            case "202":
                failed(code, "password_is_error");
                break;
            default:
                failed(code, "network_error");
                break;
        }
    }

    /**
     * reason goes to the listener; message is the name of the string resource shown in the toast.
     */
    private void failed(String reason, String message) {
        toast(message);
        listener.onLoginFailed(reason);
    }

    private void toast(String name) {
        // The name is resolved to a string resource id at each call.
        Toast.makeText(activity, MResource.getIdByName(activity, "string", name), Toast.LENGTH_SHORT).show();
    }

    private int id(String name) {
        return MResource.getIdByName(activity, "id", name);
    }

    private GameConfig config() {
        return GameConfig.getInstance(activity);
    }
}
