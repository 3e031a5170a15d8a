package com.zalbezo.gp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.zalbezo.stub.GameServer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;

import org.robolectric.RuntimeEnvironment;

/**
 * Shared test support: starts the stand-in server (GameServer) and points the app's settings at it,
 * clears the server and the SDK's singletons before each test, and waits for HTTP answers.
 */
public final class SdkTestSupport {
    /** Classes whose singleton (a static field of the class's own type) is dropped before each test. */
    private static final String[] SINGLETONS = {"com.zalbezo.gp.EyouSDK", "com.zalbezo.gp.api.GameConfig",
            "com.zalbezo.gp.api.GameApi", "com.zalbezo.gp.utils.ZalbeZoUtil", "com.zalbezo.gp.utils.TimeUtil",
            "com.zalbezo.gp.utils.EventTracker", "com.zalbezo.gp.utils.FacebookShare",
            "com.zalbezo.gp.floats.FloatManager", "com.zalbezo.gp.db.DatabaseManager"};
    /** The classes holding the HTTP client. */
    private static final String[] HTTP = {"com.zalbezo.gp.utils.HttpUtil", "com.zalbezo.gp.utils.EyouHttpUtil"};

    private SdkTestSupport() {
    }

    /** Call from @Before, before any SDK code runs; returns the application. */
    public static Application setUp() {
        // reset clears the flags, downed paths and recorded requests an earlier test left.
        String root = GameServer.baseUrl();
        GameServer.reset();
        Application app = RuntimeEnvironment.getApplication();
        Bundle settings = new Bundle();
        settings.putString("eyougameid", GameServer.GAME_ID);
        settings.putString("eyouclientsecret", GameServer.CLIENT_SECRET);
        // Three base addresses, comma separated, each ending in "/". The SDK tries them in this
        // order.
        settings.putString("eyouurllist", root + "s1/," + root + "s2/," + root + "s3/");
        settings.putString("eyoustapiurl", root + "st/geturl");
        settings.putString("eyouimtokenurl", root + "im/getToken");
        settings.putString("eyouimurl", root + "im/chat");
        settings.putString("eyougraphurl", root + "graph/");
        settings.putString("eyoulegacyurl", root);
        // Meta-data may be read through the context's ApplicationInfo or the package manager's
        // copy. Both get the settings.
        putAll(app.getApplicationInfo(), settings);
        putAll(shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo, settings);
        // Every device has an ANDROID_ID; the SDK sends and signs with it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // Installed from the Play Store, as on a player's phone (HockeySDK's own update check stays off).
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        // A listed class that is absent from the build is skipped. Only static, non-final fields
        // of the class's own type are cleared. A final one would survive between tests.
        for (String name : SINGLETONS) {
            Class<?> c = load(name);
            for (Field f : c == null ? new Field[0] : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && f.getType() == c) {
                    set(f, null);
                }
            }
        }
        Class<?> guard = load("com.zalbezo.gp.utils.ClickGuard");
        try {
            // Forget the last click: the clock starts again in every test.
            set(guard.getDeclaredField("lastClickTime"), -1000000L);
        } catch (Exception e) {
            // no guard yet
        }
        return app;
    }

    /** Waits (10 s at most) until no HTTP call is running and the main looper has run all it was handed. */
    public static void waitForHttp() {
        // Counts consecutive idle checks. A finished call can post looper work that starts another
        // call, so three quiet checks in a row are needed.
        final int[] quiet = {0};
        waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Runs what callbacks posted to the main thread, which may start more HTTP calls.
                shadowOf(Looper.getMainLooper()).idle();
                boolean idle = runningCalls() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
                quiet[0] = idle ? quiet[0] + 1 : 0;
                return quiet[0] >= 3;
            }
        });
    }

    /** Checks the condition every 20 ms for 10 s at most; fails when it never holds. */
    public static void waitUntil(BooleanSupplier condition) {
        // Ten seconds from now. A condition still false then fails the test.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static int runningCalls() {
        // An identity set, so a client held by both classes is counted once.
        Set<OkHttpClient> clients = Collections.newSetFromMap(new IdentityHashMap<OkHttpClient, Boolean>());
        for (String name : HTTP) {
            Class<?> c = load(name);
            for (Field f : c == null ? new Field[0] : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == OkHttpClient.class) {
                    try {
                        f.setAccessible(true);
                        if (f.get(null) != null) {
                            clients.add((OkHttpClient) f.get(null));
                        }
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        int calls = 0;
        for (OkHttpClient client : clients) {
            // Queued calls count too: they have not started yet, but they will.
            calls += client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount();
        }
        return calls;
    }

    private static void putAll(ApplicationInfo info, Bundle settings) {
        // A bare ApplicationInfo has no meta-data bundle.
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        info.metaData.putAll(settings);
    }

    private static Class<?> load(String name) {
        try {
            // Loading without initializing means a lookup never runs static initializers, so it
            // cannot create a singleton.
            return Class.forName(name, false, SdkTestSupport.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static void set(Field f, Object value) {
        try {
            f.setAccessible(true);
            // Static fields only, hence the null target.
            f.set(null, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
