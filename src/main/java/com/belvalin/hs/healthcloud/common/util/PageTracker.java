/*
 * Forwards page resume and pause events to the Umeng analytics agent, gated by one shared static
 * flag that turns both calls off when false.
 */
package com.belvalin.hs.healthcloud.common.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class PageTracker {
    public static boolean trackingEnabled = true;
    public static void trackPageResume(Context context) {
        if(trackingEnabled){
            MobclickAgent.onResume(context);
        }
    }

    public static void trackPagePause(Context context) {
        if(trackingEnabled){
            MobclickAgent.onPause(context);
        }
    }

}
