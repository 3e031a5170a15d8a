/*
 * Robolectric takes the launcher activity through its full lifecycle, then drives the Lua bridge's
 * login and prints the resulting UI text and Lua callback data to standard output instead of
 * asserting anything. The HTTP waits and the three-second idle let background answers and
 * main-looper work settle before each next step.
 */
package com.zalbezo.doz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalbezo.doz.plugin.Sdk;
import com.zalbezo.gp.SdkTestSupport;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start command (mvn -q test -Dtest=AppRun; left out of the plain test run): starts the
 * app as Android does, GameApp then the launcher AppActivity, against the server stand-in, lets Lua
 * ask for the login, and prints what the app shows and what Lua receives.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    private static final int LUA_CALLBACK = 1;

    @Test
    public void start() {
        SdkTestSupport.setUp();
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Waiting first lets the startup requests finish, and idling the paused main looper for
        // three seconds of fake time runs their posted callbacks and any delayed startup work.
        SdkTestSupport.waitForHttp();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The callback id must be set before login so that the result is delivered to the same id
        // that getReceived later reads back.
        Sdk.setCallback(LUA_CALLBACK);
        Sdk.login();
        SdkTestSupport.waitForHttp();
        System.out.println("Activity: " + activity.getClass().getName() + " resumed, window: " + texts(activity.getWindow().getDecorView()));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            System.out.println("Dialog" + (dialog.isShowing() ? "" : " (closed)") + ": " + texts(dialog.getWindow().getDecorView()));
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("Latest toast: " + ShadowToast.getTextOfLatestToast());
        }
        System.out.println("Lua received: " + Cocos2dxLuaJavaBridge.getReceived(LUA_CALLBACK));
    }

    /**
     * Collects non-empty TextView texts depth-first; an invisible or gone view hides its whole
     * subtree.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
