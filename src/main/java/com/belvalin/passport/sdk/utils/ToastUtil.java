/*
 * Lazily created singleton that keeps at most one Toast showing: each showToast cancels the last
 * one before making a new centered long toast, and cancelToast hides it and drops the reference.
 */
package com.belvalin.passport.sdk.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 显示Toast的工具类
 */
public final class ToastUtil {

    /**
     * 实例
     */
    private static ToastUtil instance;


    /**
     * Toast
     */
    private Toast toast;

    public static ToastUtil getInstance() {
        if (instance == null) {
            instance = new ToastUtil();
        }
        return instance;
    }


    /**
     * 弹出显示Toast
     *
     * @param context 显示Toast时Activity的上下文
     * @param msg     Toast要显示的消息
     */
    public final void showToast(Context context, String msg) {
        if (toast != null) {
            toast.cancel();
        }
        if (context != null) {
            // The application context is used so the Toast does not hold the calling Activity.
            toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            // A null context still cancels the previous toast but shows nothing new.
            Logger.logError("AutoToast:context==null");
        }
    }

    public final void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

}
