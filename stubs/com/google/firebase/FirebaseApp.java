/* Stand-in for Firebase's FirebaseApp (com.google.firebase). */
package com.google.firebase;

import android.content.Context;

/**
 * The app's Firebase instance; keeps the application context.
 */
public class FirebaseApp {
    private static FirebaseApp sInstance = null;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseApp(context.getApplicationContext());
        }
        return sInstance;
    }

    /** The initialised app, or null before initializeApp. */
    public static synchronized FirebaseApp getInstance() {
        // Null before initializeApp in this stub; Firebase's getInstance throws
        // IllegalStateException instead.
        return sInstance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
