/* Stand-in for Google Play services' GoogleSignInResult (com.google.android.gms.auth.api.signin). */
package com.google.android.gms.auth.api.signin;

/**
 * The outcome of a Google sign-in: successful when it holds an account.
 */
public class GoogleSignInResult {
    private final GoogleSignInAccount account;

    public GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    public boolean isSuccess() {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
