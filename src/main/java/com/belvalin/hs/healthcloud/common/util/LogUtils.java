/*
 * Writes log lines under one fixed tag. Each method checks its public level switch, which callers
 * can change at run time. String.valueOf turns a null message into the text "null" rather than
 * failing.
 */
package com.belvalin.hs.healthcloud.common.util;

import android.util.Log;

/**
 * Static logger with one switch per level. log/logMessage write at info level.
 */
public class LogUtils {

    private static final String TAG = "HealthCloud";

    public static boolean verboseEnabled = true;
    public static boolean debugEnabled = true;
    public static boolean infoEnabled = true;
    public static boolean warnEnabled = true;
    public static boolean errorEnabled = true;

    public static void log(String msg) {
        if (infoEnabled) Log.i(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        if (debugEnabled) Log.d(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        if (errorEnabled) Log.e(TAG, String.valueOf(msg));
    }
}
