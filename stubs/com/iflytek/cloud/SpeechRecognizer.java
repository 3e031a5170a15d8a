/* Stand-in for the iFlytek speech SDK's SpeechRecognizer (com.iflytek.cloud). */
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The speech recogniser (one per process). startListening keeps the listener; the cloud's answers
 * (onVolumeChanged, onResult, onError) are delivered through getListener(), as a run or test gives
 * them. cancel drops the listener; stopListening keeps it for the final result.
 */
public class SpeechRecognizer {
    private static SpeechRecognizer sRecognizer = null;
    private final Map<String, String> params = new HashMap<String, String>();
    private RecognizerListener listener = null;

    private SpeechRecognizer() {
    }

    /** Creates the recogniser once and reports a successful start (code 0). */
    public static synchronized SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        if (sRecognizer == null) {
            sRecognizer = new SpeechRecognizer();
        }
        if (initListener != null) {
            initListener.onInit(0);
        }
        return sRecognizer;
    }

    /** The recogniser, or null before createRecognizer or after destroy. */
    public static synchronized SpeechRecognizer getRecognizer() {
        return sRecognizer;
    }

    public boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    public String getParameter(String key) {
        return params.get(key);
    }

    /** Starts recording: the listener is kept and told that speech begins. Returns 0 (success). */
    public int startListening(RecognizerListener listener) {
        this.listener = listener;
        listener.onBeginOfSpeech();
        return 0;
    }

    /** Stops recording; the listener stays for the cloud's final result. */
    public void stopListening() {
        if (listener != null) {
            listener.onEndOfSpeech();
        }
    }

    public void cancel() {
        listener = null;
    }

    public boolean destroy() {
        cancel();
        synchronized (SpeechRecognizer.class) {
            sRecognizer = null;
        }
        return true;
    }

    /** The listener of the current session, or null. */
    public RecognizerListener getListener() {
        return listener;
    }
}
