/*
 * Wraps the push SDK's PushManager singleton in static helpers for starting and stopping the
 * service, reading the client id, binding an alias, and parsing or logging payloads. Alias binding
 * takes two steps. First, bindWithClientId sends the SDK client id to UserManager.fetchPushAlias.
 * Then only a non-empty alias that reaches onSuccess is bound to the device.
 */
package com.belvalin.hs.healthcloud.patient.component.push;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.igexin.sdk.PushManager;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.LogUtils;
import com.belvalin.hs.healthcloud.patient.BaseApp;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.PushModel;

public class PushHelper {
    private static boolean enabled = false;
    /**
     * Any parse failure becomes null, so callers must null-check the result.
     */
    public static PushModel parseModel(String data) {
        try {
            return JSON.parseObject(data, PushModel.class);
        } catch (Exception e){
            return null;
        }
    }
    public static void clearAlias() {
        bindAlias(BaseApp.getInstance(), "");
    }

    /**
     * 停用推送服务
     */
    public static void stop(Context context) {
        PushManager.getInstance().stopService(context);
        enabled = false;
    }

    /**
     * 开启推送服务
     */
    public static void start(Context context) {
        // The caller's context is swapped for the application context before it reaches the SDK.
        PushManager.getInstance().initialize(context.getApplicationContext());
        enabled = true;
    }
    private static void bindAlias(Context context,String alias) {
        PushManager.getInstance().bindAlias(context, alias);
    }
    public static void logPayload(String payload) {
        // A null or empty payload is skipped. A payload that is no JSON object is only logged.
        if (!TextUtils.isEmpty(payload)) {
            try {
                LogUtils.log("======" + JSON.parseObject(payload).get("aaa"));
            } catch (RuntimeException e) {
                LogUtils.log(e.getMessage());
            }
        }
    }
    public static void bindWithClientId(final Context context) {
        // The client id is read when this is called. The receiver calls this when the client-id
        // action arrives.
        UserManager.getInstance().fetchPushAlias(PushHelper.getClientId(context),
                new RequestCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        super.onSuccess(s);
                        // A null or empty alias from the server leaves the current binding
                        // untouched.
                        if (!TextUtils.isEmpty(s)) {
                            bindAlias(context, s);
                        }
                    }
                });
    }

    public static String getClientId(Context context){
        return PushManager.getInstance().getClientid(context);
    }
}
