/* Stand-in for Google Play services' GoogleSignInApi (com.google.android.gms.auth.api.signin). */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Google sign-in: the sign-in screen of Google Play services, started for a result. The sign-in
 * service answers with the account in the result's "id" and "email" extras; no id means the
 * sign-in failed.
 */
public class GoogleSignInApi {
    public Intent getSignInIntent(GoogleApiClient client) {
        Intent intent = new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        intent.setPackage("com.google.android.gms");
        return intent;
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra("id");
        if (TextUtils.isEmpty(id)) {
            return new GoogleSignInResult(null);
        }
        return new GoogleSignInResult(new GoogleSignInAccount(id, data.getStringExtra("email")));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        // Reports success at once without signing out, unlike Google Play services.
        return new PendingResult<Status>(new Status(0));
    }
}
