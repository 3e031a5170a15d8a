/* Stand-in for Google Play services' ResultCallback (com.google.android.gms.common.api). */
package com.google.android.gms.common.api;

/**
 * Receives the result of a Google API call.
 */
public interface ResultCallback<R> {
    void onResult(R result);
}
