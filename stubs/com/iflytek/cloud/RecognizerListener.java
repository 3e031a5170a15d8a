/* Stand-in for the iFlytek speech SDK's RecognizerListener (com.iflytek.cloud). */
package com.iflytek.cloud;

import android.os.Bundle;

/**
 * Receives a listening session's events: speech begins and ends, the volume, the recognised text
 * (in parts; isLast marks the final one) and errors.
 */
public interface RecognizerListener {
    void onBeginOfSpeech();

    void onEndOfSpeech();

    void onVolumeChanged(int volume);

    void onResult(RecognizerResult results, boolean isLast);

    void onError(SpeechError error);

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
