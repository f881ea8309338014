package com.belvalin.hs.healthcloud.common.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.belvalin.hs.healthcloud.common.R;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Opens links: http(s) pages in the app's web page screen, in-app links
 * (R.string.scheme://R.string.scheme_host/path?query) in the screen registered for that path,
 * other links in whatever app handles them. Also phone, market and small url helpers.
 */
public class IntentUtils {

    private static final String TAG = "IntentUtils";
    /** The app's web page screen (reads the "url" extra). */
    private static final String WEB_VIEW_ACTIVITY = "com.belvalin.hs.healthcloud.patient.module.WebViewActivity";
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    /**
     * The Intent that opens url. For an in-app link every query parameter is also put as a String
     * extra, so "...?extra_doctor_id=12" reaches getStringExtra("extra_doctor_id"). An empty url
     * opens the app's launch screen. Outside an Activity the Intent starts a new task.
     */
    public static Intent getUrlIntent(Context context, String url) {
        Intent intent;
        Uri uri = TextUtils.isEmpty(url) ? null : Uri.parse(url);
        String scheme = uri == null ? null : uri.getScheme();
        if (uri == null) {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        } else if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            intent = new Intent();
            intent.setClassName(context, WEB_VIEW_ACTIVITY);
            intent.putExtra("url", url);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, uri);
            if (context.getString(R.string.scheme).equalsIgnoreCase(scheme)) {
                intent.setPackage(context.getPackageName());
                for (String name : getQueryParameterNames(uri)) {
                    intent.putExtra(name, uri.getQueryParameter(name));
                }
            }
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Opens url (see getUrlIntent); an empty url or one no screen handles does nothing. Returns
     * whether a screen was started.
     */
    public static boolean openUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            context.startActivity(getUrlIntent(context, url));
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no screen for " + url);
            return false;
        }
    }

    /**
     * Opens url and, when it opened, closes the current screen, so the new page starts without
     * back history.
     */
    public static void openUrlClearHistory(Context context, String url) {
        if (openUrl(context, url) && context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /** The in-app link for a path resource: scheme://scheme_host + path. */
    public static String buildSchemeUrl(Context context, int pathRes) {
        return context.getString(R.string.scheme) + "://" + context.getString(R.string.scheme_host)
                + context.getString(pathRes);
    }

    /** Opens the dialer with the number filled in. */
    public static void callPhone(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no dialer for " + phone);
        }
    }

    /** Opens this app's page in the app market. */
    public static void openMarket(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            UiUtils.showToast(context, "未找到应用市场");
        }
    }

    public static boolean isWxAppInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Appended to the WebView user agent so that pages can tell they run in the app. */
    public static String getUserAgentSuffix(Context context) {
        return " HealthCloud/" + ScreenUtils.getVersionName(context);
    }

    /** Decoded names of the query parameters, in order; empty when there is no query. */
    public static Set<String> getQueryParameterNames(Uri uri) {
        String query = uri.getEncodedQuery();
        if (query == null) {
            return Collections.emptySet();
        }
        Set<String> names = new LinkedHashSet<>();
        int start = 0;
        while (start < query.length()) {
            int next = query.indexOf('&', start);
            int end = next == -1 ? query.length() : next;
            int separator = query.indexOf('=', start);
            if (separator > end || separator == -1) {
                separator = end;
            }
            if (separator > start) {
                names.add(Uri.decode(query.substring(start, separator)));
            }
            start = end + 1;
        }
        return Collections.unmodifiableSet(names);
    }
}
