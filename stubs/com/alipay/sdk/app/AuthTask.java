// Stand-in for the Alipay SDK's AuthTask (com.alipay.sdk.app, served only as an AAR that the build
// cannot use). No Alipay client is reached: every authorization ends as cancelled by the user.
package com.alipay.sdk.app;

import android.app.Activity;

public class AuthTask {

    public AuthTask(Activity activity) {
    }

    /**
     * Returns the raw result string in the form the callers parse:
     * resultStatus={...};memo={...};result={...}. Status 6001 means the user cancelled.
     */
    public String auth(String authInfo, boolean showLoading) {
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
