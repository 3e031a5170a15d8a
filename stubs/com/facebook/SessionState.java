/* Stand-in for Facebook SDK 3.x SessionState (com.facebook). */
package com.facebook;

/**
 * The states of a 3.x Facebook session.
 */
public enum SessionState {
    /**
     * Lacks the SDK's CREATED_TOKEN_LOADED and OPENED_TOKEN_UPDATED states.
     */
    CREATED, OPENING, OPENED, CLOSED_LOGIN_FAILED, CLOSED;

    public boolean isOpened() {
        return this == OPENED;
    }

    public boolean isClosed() {
        return this == CLOSED_LOGIN_FAILED || this == CLOSED;
    }
}
