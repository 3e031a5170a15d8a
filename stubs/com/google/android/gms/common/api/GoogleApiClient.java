/* Stand-in for Google Play services' GoogleApiClient (com.google.android.gms.common.api). */
package com.google.android.gms.common.api;

import android.content.Context;

/**
 * The connection to Google Play services; connect() connects it at once.
 */
public class GoogleApiClient {
    private boolean connected = false;

    private GoogleApiClient() {
    }

    public void connect() {
        // Connects at once; the real client connects asynchronously.
        connected = true;
    }

    public boolean isConnected() {
        return connected;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        /** The APIs are not told apart: the stand-in serves only sign-in. */
        public Builder addApi(String api, Object options) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
