package com.garlator.dyrz.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toast 工具类，居中显示
 */
public class T {

    //增加一个属性用于控制Toast打印的开关
    public static boolean isShow = true;


    private T() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }


    /**
     * Show a toast message.
     *
     * @param context  Context
     * @param resId    String-ID of message text
     * @param duration How long to display the message. Either {@link Toast#LENGTH_SHORT} or {@link Toast#LENGTH_LONG}
     */
    public static void show(Context context, int resId, int duration) {

        if (isShow) {
            Toast toast = Toast.makeText(context, resId, duration);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

    }


    /**
     * Show a toast message.
     *
     * @param context  Context
     * @param msg      message text
     * @param duration How long to display the message. Either {@link Toast#LENGTH_SHORT} or {@link Toast#LENGTH_LONG}
     */
    public static void show(Context context, CharSequence msg, int duration) {
        if (isShow) {
            Toast toast = Toast.makeText(context, msg, duration);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }


    /**
     * 显示一个时间长的toast
     *
     * @param context
     * @param resId
     */
    public static void showLong(Context context, int resId) {
        if (isShow) {
            Toast toast = Toast.makeText(context, resId, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * 显示一个时间长的toast
     *
     * @param context
     * @param msg
     */
    public static void showLong(Context context, CharSequence msg) {
        if (isShow) {
            Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * 基于系统样式，显示一个时间短的toast
     *
     * @param context
     * @param resId
     */
    public static void showShort(Context context, int resId) {
        if (isShow) {
            Toast toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * 默认为系统样式，显示一个时间短的toast
     *
     * @param context
     * @param msg
     */
    public static void showShort(Context context, CharSequence msg) {
        if (isShow) {
            Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

}
