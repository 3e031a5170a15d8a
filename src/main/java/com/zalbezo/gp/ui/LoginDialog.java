// SKELETON (coordinator): compile-level placeholder; the owning helper replaces it whole.
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.zalbezo.gp.listener.OnLoginListener;

public class LoginDialog {
    public LoginDialog() {
    }

    public LoginDialog(Activity activity, OnLoginListener listener, GoogleApiClient client) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
