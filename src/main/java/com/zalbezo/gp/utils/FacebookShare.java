// SKELETON (coordinator): compile-level placeholder; the owning helper replaces it whole.
package com.zalbezo.gp.utils;

import android.app.Activity;

import com.facebook.FacebookCallback;

public class FacebookShare {
    public static FacebookShare getInstance(Activity activity) {
        return new FacebookShare();
    }

    public void shareWeb(String url, FacebookCallback callback) {
    }
}
