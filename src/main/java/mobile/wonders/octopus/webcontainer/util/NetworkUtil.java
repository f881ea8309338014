/*
 * Connectivity helpers for the container: both boolean checks hand off to
 * NetworkUtils.isNetworkAvailable and so always agree, while getNetworkType reads the active
 * network itself.
 */
package mobile.wonders.octopus.webcontainer.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belvalin.hs.healthcloud.common.util.NetworkUtils;

public class NetworkUtil {

    public static boolean isNetworkConnected(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    /**
     * 1 for a Wi-Fi connection, 2 for a mobile one, 0 for none or any other kind.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Without an active, connected network the type is never looked at.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return 1;
            case ConnectivityManager.TYPE_MOBILE:
                return 2;
            // Ethernet, Bluetooth or VPN networks also give 0, so callers cannot tell them from no
            // connection.
            default:
                return 0;
        }
    }
}
