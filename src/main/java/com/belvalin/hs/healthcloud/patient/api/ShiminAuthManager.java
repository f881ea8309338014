/*
 * Runs one e-Shimin authorization at a time. startAuth keeps the caller's callback, subscribes the
 * singleton to the default EventBus, and opens the login page with this app's package and result
 * activity as the return target. When a ShiminAuthEvent arrives, onEvent gives the callback
 * exactly one of cancel, failure or success, and then onFinish. The subscription stays in place
 * between flows until close removes it.
 */
package com.belvalin.hs.healthcloud.patient.api;

import android.content.Context;
import android.content.Intent;

import com.belvalin.hs.healthcloud.common.error.ApiException;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.patient.entity.ShiminAuthInfo;
import com.belvalin.hs.healthcloud.patient.entity.event.ShiminAuthEvent;
import com.belvalin.hs.healthcloud.patient.module.mine.ShiminResultActivity;
import com.welvoria.eshiminoauth.WebViewActivity;

import de.greenrobot.event.EventBus;

/**
 * e-Shimin (市民云) OAuth login: opens the e-Shimin authorization page, which returns to
 * ShiminResultActivity; that posts a ShiminAuthEvent, which ends the flow here.
 */
public class ShiminAuthManager {

    private static ShiminAuthManager instance;

    /**
     * Callback of the pending flow only; a second startAuth replaces it, so only the latest caller
     * hears the result.
     */
    private RequestCallback<ShiminAuthInfo> callback;

    public static synchronized ShiminAuthManager getInstance() {
        if (instance == null) {
            instance = new ShiminAuthManager();
        }
        return instance;
    }

    private ShiminAuthManager() {
    }

    public void startAuth(Context context, RequestCallback<ShiminAuthInfo> callback) {
        this.callback = callback;
        // The check lets repeated flows keep a single registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("client_id", "YOUR_ESHIMIN_CLIENT_ID");
        intent.putExtra("client_secret", "YOUR_ESHIMIN_CLIENT_SECRET");
        intent.putExtra("response_type", "code");
        intent.putExtra("grant_type", "authorization_code");
        intent.putExtra("redirect_uri", "YOUR_ESHIMIN_REDIRECT_URI");
        intent.putExtra("scope", "YOUR_ESHIMIN_SCOPE");
        // Together with className, this tells the page which activity of this app to return to.
        intent.putExtra("packageName", context.getPackageName());
        intent.putExtra("className", ShiminResultActivity.class.getName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Status "cancel" means the user closed the page; no auth info means the authorization failed.
     */
    public void onEvent(ShiminAuthEvent event) {
        // Taken and cleared before use, so a repeated event, or one arriving after close, finds
        // null and is ignored.
        RequestCallback<ShiminAuthInfo> callback = this.callback;
        this.callback = null;
        if (callback == null) {
            return;
        }
        if ("cancel".equals(event.mStatus)) {
            callback.onCancel();
        } else if (event.mAuthInfo == null) {
            callback.onFailure(new ApiException("市民云授权失败"));
        } else {
            callback.onSuccess(event.mAuthInfo);
        }
        callback.onFinish();
    }

    public void close() {
        callback = null;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
