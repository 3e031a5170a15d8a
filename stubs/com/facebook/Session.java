/* Stand-in for Facebook SDK 3.x Session (com.facebook). */
package com.facebook;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.login.LoginManager;

import java.util.List;

/**
 * A 3.x Facebook session. Opening it starts the Facebook app's login screen for a result (the same
 * screen and answer as 4.x LoginManager); the result, handed on by UiLifecycleHelper, opens the
 * session with the token and keeps the result's other extras as the user's fields.
 */
public class Session {
    /** Told of each change of the session's state. */
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static Session sActive = null;
    private SessionState state = SessionState.CREATED;
    private String accessToken = null;
    private Bundle user = null;
    private final StatusCallback callback;

    private Session(StatusCallback callback) {
        this.callback = callback;
    }

    public static synchronized Session getActiveSession() {
        return sActive;
    }

    /**
     * Starts the login when allowLoginUI; the stand-in keeps no token between sessions, so without
     * it nothing opens and null is returned.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI,
                                            List<String> permissions, StatusCallback callback) {
        if (!allowLoginUI) {
            return null;
        }
        Session session = new Session(callback);
        synchronized (Session.class) {
            sActive = session;
        }
        session.setState(SessionState.OPENING, null);
        try {
            activity.startActivityForResult(LoginManager.newLoginIntent(permissions), LoginManager.REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            // Without the Facebook app the login fails here; the 3.x SDK by default falls back to
            // a web login dialog.
            session.setState(SessionState.CLOSED_LOGIN_FAILED, e);
        }
        return session;
    }

    /**
     * Takes the login screen's result; returns whether it was this session's.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.REQUEST_CODE || state != SessionState.OPENING) {
            return false;
        }
        String token = data == null ? null : data.getStringExtra(LoginManager.EXTRA_TOKEN);
        if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(token)) {
            accessToken = token;
            user = new Bundle(data.getExtras());
            user.remove(LoginManager.EXTRA_TOKEN);
            setState(SessionState.OPENED, null);
        } else {
            setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookException("Login was not completed"));
        }
        return true;
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state.isClosed();
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** The user's fields the login returned, or null while not open. */
    Bundle getUser() {
        return isOpened() ? user : null;
    }

    public void closeAndClearTokenInformation() {
        accessToken = null;
        user = null;
        setState(SessionState.CLOSED, null);
    }

    private void setState(SessionState newState, Exception exception) {
        state = newState;
        if (callback != null) {
            callback.call(this, newState, exception);
        }
    }
}
