package com.belvalin.hs.healthcloud.common.util;

import android.os.Build;

/**
 * Checks of what the running Android version supports.
 */
public class DeviceUtils {

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /** A translucent status bar needs KitKat. */
    public static boolean isStatusBarTranslucentSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
