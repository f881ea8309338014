package com.belvalin.passport.sdk.utils;

import android.util.Log;

/**
 * Log output of the SDK under the tag "WDPassport". The messages carry user data (names, ID
 * numbers, server replies), so they are written only when the tag is loggable at DEBUG, e.g. after
 * "adb shell setprop log.tag.WDPassport DEBUG".
 */
public final class Logger {

    private static final String TAG = "WDPassport";

    public static boolean isEnabled() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void logError(String msg) {
        if (isEnabled()) {
            Log.e(TAG, String.valueOf(msg));
        }
    }

    public static void logVerbose(String msg) {
        if (isEnabled()) {
            Log.v(TAG, String.valueOf(msg));
        }
    }

    public static void logTagError(String tag, String msg) {
        if (isEnabled()) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
