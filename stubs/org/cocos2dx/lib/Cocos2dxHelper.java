/* Stand-in for the Cocos2d-x engine's Cocos2dxHelper (org.cocos2dx.lib). */
package org.cocos2dx.lib;

import android.content.Context;

/**
 * The engine's static helpers: values the game saved (the engine's SharedPreferences), the
 * background music state, and the native calls, which are recorded.
 */
public class Cocos2dxHelper {
    /** The file the engine keeps its saved values in. */
    public static final String PREFS_NAME = "Cocos2dxPrefsFile";

    private static boolean sMusicPlaying = false;
    private static boolean sMusicPaused = false;
    private static int sNetworkType = -2;
    private static String sBreakpadPath = null;

    /**
     * Reads a value the game saved; the default when no engine activity exists yet.
     */
    public static int getIntegerForKey(String key, int defaultValue) {
        Context context = Cocos2dxActivity.getContext();
        if (context == null) {
            return defaultValue;
        }
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    /** What Lua calls to start the background music. */
    public static void playBackgroundMusic(String path, boolean isLoop) {
        // Nothing plays here; only the flags change, whereas the engine starts the music.
        sMusicPlaying = true;
        sMusicPaused = false;
    }

    public static boolean isBackgroundMusicPlaying() {
        return sMusicPlaying;
    }

    public static void pauseBackgroundMusic() {
        if (sMusicPlaying) {
            sMusicPlaying = false;
            sMusicPaused = true;
        }
    }

    public static void resumeBackgroundMusic() {
        if (sMusicPaused) {
            sMusicPaused = false;
            sMusicPlaying = true;
        }
    }

    public static void initNative() {
    }

    /** Ends the engine: the music stops. */
    public static void end() {
        sMusicPlaying = false;
        sMusicPaused = false;
    }

    /** The engine would kill its process here; the stand-in leaves the process to its host. */
    public static void terminateProcess() {
    }

    public static void notifyNetworkType(int type) {
        sNetworkType = type;
    }

    /** The last network type the engine was told of (-1 no network; -2 none told yet). */
    public static int getNetworkType() {
        return sNetworkType;
    }

    public static void nativeSetUpBreakpadPath(String path) {
        sBreakpadPath = path;
    }

    /** Where native crash dumps are written, as last set up. */
    public static String getBreakpadPath() {
        return sBreakpadPath;
    }
}
