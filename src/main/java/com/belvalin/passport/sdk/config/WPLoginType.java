/*
 * Integer constants that select between the two supported login flows.
 */
package com.belvalin.passport.sdk.config;

/**
 * 登录类型
 */
public class WPLoginType  {
    public final static int ALIPAY = 0;
    public final static int ESHIMIN = 1;
}
