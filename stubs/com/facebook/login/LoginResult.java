/* Stand-in for Facebook SDK 4.x LoginResult (com.facebook.login). */
package com.facebook.login;

import com.facebook.AccessToken;

/**
 * A successful Facebook login.
 */
public class LoginResult {
    /**
     * Only the token; the SDK's LoginResult also carries granted and denied permissions.
     */
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
