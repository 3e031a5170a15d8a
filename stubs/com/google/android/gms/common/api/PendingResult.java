/* Stand-in for Google Play services' PendingResult (com.google.android.gms.common.api). */
package com.google.android.gms.common.api;

/**
 * The result of a Google API call, handed to the callback once set.
 */
public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
