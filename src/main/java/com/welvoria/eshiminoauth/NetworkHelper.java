package com.welvoria.eshiminoauth;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

/**
 * Cookie handling of the OAuth web page.
 */
public class NetworkHelper {

    /**
     * Removes the WebView cookies, so that the OAuth page of url starts without an earlier login.
     */
    @SuppressWarnings("deprecation")
    public static void clearCookies(Context context, String url) {
        Utils.logV("clearCookies url=" + url);
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(null);
            cookieManager.flush();
        } else {
            CookieSyncManager.createInstance(context);
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        }
    }
}
