/* Stand-in for Google Play services' Auth (com.google.android.gms.auth.api). */
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

/**
 * Entry points of Google sign-in.
 */
public class Auth {
    /**
     * A String here; the real one is an Api object.
     */
    public static final String GOOGLE_SIGN_IN_API = "Auth.GOOGLE_SIGN_IN_API";
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();
}
