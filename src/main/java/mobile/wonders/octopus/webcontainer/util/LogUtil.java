package mobile.wonders.octopus.webcontainer.util;

import android.util.Log;

import com.belvalin.hs.healthcloud.common.util.LogUtils;

/**
 * Tagged logging of the web container, switched by the app's LogUtils switches.
 */
public class LogUtil {

    public static void e(String tag, String msg) {
        if (LogUtils.errorEnabled) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (LogUtils.infoEnabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }
}
