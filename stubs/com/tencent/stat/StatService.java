// Stand-in for the Tencent MTA statistics SDK (com.tencent.stat, not served by any registry).
// It only lets the app's tracking calls run: nothing is recorded and nothing is sent.
package com.tencent.stat;

import android.content.Context;

import java.util.Properties;

public class StatService {

    public static boolean startStatService(Context context, String appKey, String mtaVersion)
            throws MtaSDkException {
        return true;
    }

    public static void trackCustomKVEvent(Context context, String eventId, Properties properties) {
    }
}
