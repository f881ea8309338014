// Stand-in for the iFlytek speech SDK (com.iflytek.cloud, not served by any registry).
// There is no recognition engine here: parameters are accepted and nothing is recognized.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechRecognizer {

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        return new SpeechRecognizer();
    }

    public void setParameter(String key, String value) {
    }
}
