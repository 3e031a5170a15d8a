/* Stand-in for Facebook SDK 4.x FacebookException (com.facebook). */
package com.facebook;

/**
 * An error reported by a Facebook call.
 */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
