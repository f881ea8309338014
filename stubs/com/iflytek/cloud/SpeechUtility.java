// Stand-in for the iFlytek speech SDK (com.iflytek.cloud, not served by any registry).
// There is no speech service to set up; the call is accepted.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    public static void createUtility(Context context, String params) {
    }
}
