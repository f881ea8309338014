/*
 * Callback through which a login request reports its result string.
 */
package com.belvalin.passport.sdk.auth;

public interface LoginCallBack {
    void onFinished(String result);
}
