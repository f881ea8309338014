/*
 * Static helpers that read display size and cutout, status bar height and translucency, power
 * state and the app's package info. Callers such as ImageLoader use the screen size to bound
 * decoded images. Most methods query the platform on each call and keep no state.
 */
package com.belvalin.hs.healthcloud.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * Screen metrics, status bar state and app version info.
 */
public class ScreenUtils {

    public static int getScreenWidth() {
        // Uses the system Resources, so no Context is needed. The value follows the current
        // orientation, which is why ImageLoader takes the larger of width and height.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        // Looks up the platform's status_bar_height dimension by name and returns 0 when the
        // lookup finds nothing.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /** "width*height" of the activity's display in pixels, e.g. "1080*1920". */
    public static String getScreenInfo(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    /** True when the display has a cutout (notch); known from Android P on. */
    public static boolean hasNotch(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The root insets are null until the decor view is attached, so calling this too early
            // in an activity's setup yields false.
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            return insets != null && insets.getDisplayCutout() != null;
        }
        return false;
    }

    public static boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // isInteractive is used from KITKAT_WATCH on; older releases fall back to isScreenOn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            return powerManager.isInteractive();
        }
        return powerManager.isScreenOn();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The app always queries its own package, so this fallback to "" (and 0 for the code
            // below) should not normally be reached.
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return context.getPackageManager().getApplicationLabel(info).toString();
    }

    /**
     * True when content is drawn under a translucent status bar: KitKat or later and, for an
     * Activity, its window has FLAG_TRANSLUCENT_STATUS or lays out behind the status bar.
     */
    public static boolean isTranslucentStatus(Context context) {
        if (!DeviceUtils.isStatusBarTranslucentSupported()) {
            return false;
        }
        if (context instanceof Activity) {
            Window window = ((Activity) context).getWindow();
            // Either flag counts. A window that uses SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN without
            // FLAG_TRANSLUCENT_STATUS also draws under the status bar.
            return (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0
                    || (window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0;
        }
        // A context that is not an Activity has no window to inspect, so it is taken as
        // translucent whenever the device supports it.
        return true;
    }
}
