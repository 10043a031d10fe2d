// Stand-in for the iFlytek speech SDK: there is no speech engine, so every synthesis is refused at its start with an error code.
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {

    /** The code reported when no speech engine is present. */
    public static final int ERROR_ENGINE_NOT_AVAILABLE = 21001;

    private final Map<String, String> params = new HashMap<>();

    private SpeechSynthesizer() {
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (listener != null) {
            listener.onInit(0);
        }
        return synthesizer;
    }

    /** Sets one parameter; the name "params" with a null value clears them all. */
    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else {
            params.put(key, value);
        }
        return true;
    }

    /** Refuses the text: with no engine nothing is spoken, and the listener hears nothing. */
    public int startSpeaking(String text, final SynthesizerListener listener) {
        return ERROR_ENGINE_NOT_AVAILABLE;
    }
}
