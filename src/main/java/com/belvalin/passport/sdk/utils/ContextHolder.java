/*
 * Process-wide holder for the last saved Context and its name, reached through a lazily created
 * singleton; each saveContext call overwrites both values and logs the name.
 */
package com.belvalin.passport.sdk.utils;

import android.content.Context;

/**
 * 保存当前上下文的工具类
 */
public final class ContextHolder {

    /**
     * 实例
     */
    private static ContextHolder instance;

    /**
     * 当前的Context
     */
    private Context context;

    /**
     * 当前Activity的名称
     */
    private String currentContext;

    /**
     * @return ContextHolder实例
     */
    public static ContextHolder getInstance() {
        // The object is built on the first call only, and every later call returns that same
        // object.
        if (instance == null) {
            instance = new ContextHolder();
        }
        return instance;
    }

    /**
     * 保存当前的Context以及ActivityName
     *
     * @param context        Activity或Service
     * @param currentContext 当前Activity或Service的名称
     */
    public final void saveContext(Context context, String currentContext) {
        Logger.logVerbose("设置CurrentContext=" + currentContext);
        this.context = context;
        this.currentContext = currentContext;

    }


}
