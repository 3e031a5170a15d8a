/* Stand-in for the iFlytek speech SDK's RecognizerResult (com.iflytek.cloud). */
package com.iflytek.cloud;

/**
 * One part of the recognised text, as the cloud's JSON ({"ws":[{"cw":[{"w":"..."}]}]}).
 */
public class RecognizerResult {
    private final String json;

    public RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
