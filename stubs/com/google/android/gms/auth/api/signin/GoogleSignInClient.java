/* Stand-in for Google Play services' GoogleSignInClient (com.google.android.gms.auth.api.signin). */
package com.google.android.gms.auth.api.signin;

/**
 * The newer Google sign-in client; the code only declares one.
 */
public class GoogleSignInClient {
    private GoogleSignInClient() {
    }
}
