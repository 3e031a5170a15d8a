/* Stand-in for Facebook SDK 4.x LoginManager (com.facebook.login). */
package com.facebook.login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

/**
 * Facebook login: starts the Facebook app's login screen for a result. The Facebook app answers
 * RESULT_OK with the token in the "access_token" extra, or RESULT_CANCELED; the CallbackManager
 * the callback was registered with hands that answer on.
 */
public class LoginManager {
    /** The request code of the login screen. */
    public static final int REQUEST_CODE = 64206;
    /** The result extra that carries the access token. */
    public static final String EXTRA_TOKEN = "access_token";

    private static LoginManager sInstance = null;
    private FacebookCallback<LoginResult> callback = null;

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    /** The intent of the Facebook app's login screen. */
    public static Intent newLoginIntent(Collection<String> permissions) {
        Intent intent = new Intent();
        intent.setClassName("com.facebook.katana", "com.facebook.katana.ProxyAuth");
        intent.putExtra("scope", TextUtils.join(",", permissions));
        return intent;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        this.callback = callback;
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(token)) {
                    AccessToken accessToken = new AccessToken(token);
                    AccessToken.setCurrentAccessToken(accessToken);
                    callback.onSuccess(new LoginResult(accessToken));
                } else {
                    callback.onError(new FacebookException("Login returned no access token"));
                }
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        try {
            activity.startActivityForResult(newLoginIntent(permissions), REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            if (callback != null) {
                // Without the Facebook app the login fails; the SDK's default login falls back to
                // a web dialog instead.
                callback.onError(new FacebookException("Facebook login is not available"));
            }
        }
    }

    public void logOut() {
        // Clears only the token; the SDK also clears the current Profile.
        AccessToken.setCurrentAccessToken(null);
    }
}
