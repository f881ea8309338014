package com.belvalin.hs.healthcloud.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * Values kept in the app's one preferences file. Objects and lists are stored as JSON text.
 */
public class PreferenceUtils {

    private static final String PREFS_NAME = "health_cloud";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    /** null when nothing is stored under key. */
    public static String getString(Context context, String key) {
        return getPrefs(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    /** -1 when nothing is stored under key. */
    public static int getInt(Context context, String key) {
        return getPrefs(context).getInt(key, -1);
    }

    public static void putInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    public static void remove(Context context, String key) {
        getPrefs(context).edit().remove(key).apply();
    }

    /** null when nothing (or an empty string) is stored under key. */
    public static <T> T getObject(Context context, String key, Class<T> clazz) {
        return JSON.parseObject(getString(context, key), clazz);
    }

    public static void putObject(Context context, String key, Object value) {
        putString(context, key, JSON.toJSONString(value));
    }

    /** null when nothing is stored under key. */
    public static <T> List<T> getList(Context context, String key, Class<T> clazz) {
        return JSON.parseArray(getString(context, key), clazz);
    }

    public static void putList(Context context, String key, List<?> list) {
        putString(context, key, JSON.toJSONString(list));
    }

}
