package com.belvalin.passport.sdk.config;

/**
 * 环境
 */
public class WPEnviroment {
    /**测试环境**/
    public static final int TEST = 0;
    /**联调环境**/
    public static final int JOINT_DEBUGGING = 1;
    /** 生产环境 **/
    public static final int PRODUCTOION = 2;
}
