/* Stand-in for Google Play services' Status (com.google.android.gms.common.api). */
package com.google.android.gms.common.api;

/**
 * The outcome of a Google API call; status code 0 is success.
 */
public class Status {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + "}";
    }
}
