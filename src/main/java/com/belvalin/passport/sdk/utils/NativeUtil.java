/*
 * Gives Java access to static native methods implemented in the passportsdk-jni library, which the
 * static block loads when the class is first used. Every getter takes a Context and returns a
 * String computed on the native side, and setEnvironmentType passes an int to that side. None of
 * these values are visible from Java.
 */
package com.belvalin.passport.sdk.utils;

import android.content.Context;

public class NativeUtil {

    static {
        // If the library cannot be loaded, loadLibrary throws UnsatisfiedLinkError during class
        // initialization, and no method here can then be called.
        System.loadLibrary("passportsdk-jni");
    }

    public static native String getBaseUrl(Context context);

    public static native String getAndroidPrivateKey(Context context);

    public static native String getServerPublicKey(Context context);

    public static native String getServerPrivateKey(Context context);

    public static native String getSignAlgorithms(Context context);

    public static native String getSendCodeUrl(Context context);

    public static native String getBindEshiminUrl(Context context);

    public static native String getCheckIdCardUrl(Context context);

    public static native String getValidaterealSubmitInfoUrl(Context context);

    public static native String getValidaterealImageUrl(Context context);

    public static native String getUserBasicInfoUrl(Context context);

    public static native String getAlipayAuthRsaPrivate(Context context);

    public static native String getAlipayAuthAppId(Context context);

    public static native String getAlipayAuthTargetId(Context context);

    public static native String getAlipayAuthPid(Context context);

    public static native String getAlipayAuthUrl(Context context);

    public static native String getCACheckIdUrl(Context context);

    public static native String getCAFaceResultUrl(Context context);

    public static native String getZMAuthCallBack(Context context);

    public static native String getZMAuthUrl(Context context);

    public static native String getAlipayBindUrl(Context context);

    public static native String getAlipayPhoneBindUrl(Context context);

    public static native void setEnvironmentType(Context context, int type);
}
