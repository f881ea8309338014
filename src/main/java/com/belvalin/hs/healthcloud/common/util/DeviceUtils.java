package com.belvalin.hs.healthcloud.common.util;

import android.os.Build;

/**
 * Checks of what the running Android version supports.
 */
public class DeviceUtils {

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /** Property animations (View translation/scale) need Honeycomb. */
    public static boolean isAnimationSupported() {
        return hasHoneycomb();
    }

    /** A translucent status bar needs KitKat. */
    public static boolean isStatusBarTranslucentSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
