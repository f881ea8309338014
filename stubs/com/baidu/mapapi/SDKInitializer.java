// Stand-in for the Baidu Map SDK (com.baidu.mapapi, not served by any registry).
// There is no map engine to start; the call is accepted.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
