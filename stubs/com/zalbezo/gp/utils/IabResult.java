/* Stand-in for Google Play billing's client helper: IabResult. */
package com.zalbezo.gp.utils;

/**
 * The outcome of a billing call: response 0 is success; negative codes are the helper's own
 * (-1005 the user cancelled).
 */
public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        // The message is kept as given; IabHelper's appends the response text.
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
