/*
 * Callback through which a certification request reports its JSON result string.
 */
package com.belvalin.passport.sdk.auth;

public interface CertificationCallBack {
    void onFinished(String result);
}
