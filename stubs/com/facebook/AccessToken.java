/* Stand-in for Facebook SDK 4.x AccessToken (com.facebook). */
package com.facebook;

/**
 * A Facebook access token; the current one is set by a successful login and cleared by logout.
 */
public class AccessToken {
    private static AccessToken sCurrent = null;
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    /**
     * Only kept in memory; the Facebook SDK also caches it.
     */
    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        sCurrent = accessToken;
    }

    public String getToken() {
        return token;
    }
}
