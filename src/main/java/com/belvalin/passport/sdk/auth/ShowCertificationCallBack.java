/*
 * Callback through which a photo certification request reports its result string.
 */
package com.belvalin.passport.sdk.auth;

public interface ShowCertificationCallBack {
    void onFinished(String result);
}
