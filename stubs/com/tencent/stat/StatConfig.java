// Stand-in for the Tencent MTA statistics SDK (com.tencent.stat, not served by any registry).
// The configuration calls are accepted and ignored.
package com.tencent.stat;

import android.content.Context;

public class StatConfig {

    public static void setDebugEnable(boolean enable) {
    }

    public static void setInstallChannel(Context context, String channel) {
    }
}
