/*
 * Completes a Zhima credit certification on the server and reports the outcome. zmAuthCallBack
 * keeps the callback and sends userid, the static requestToken and the cloud token from a new
 * thread. It then hands the reply string to uiHandler. doAfterZmAuthCallBack runs on the handler's
 * thread, turns the reply into {code,msg}, shows msg as a toast, passes the JSON to the callback
 * and finishes the activity. requestToken has to be set before zmAuthCallBack is called.
 */
package com.belvalin.passport.sdk.certification;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.belvalin.passport.sdk.auth.CertificationCallBack;
import com.belvalin.passport.sdk.request.ServerRequests;
import com.belvalin.passport.sdk.utils.Logger;
import com.belvalin.passport.sdk.utils.ToastUtil;

import java.util.HashMap;

/**
 * Zhima credit certification, second half: after Zhima returns to the app with a passed result,
 * the server is told to finish the certification, and its {code,msg} is reported through the
 * callback.
 */
public class ZMCertification {

    /** Token of the Zhima auth request (from ServerRequests.requestZmAuth) this result belongs to. */
    public static String requestToken;

    private final Activity activity;
    private final String cloudOauthToken;
    private CertificationCallBack certificationCallBack;

    public ZMCertification(Activity activity, String cloudOauthToken) {
        this.activity = activity;
        this.cloudOauthToken = cloudOauthToken;
    }

    /**
     * A Handler made without a Looper uses the Looper of the thread that builds this object, so
     * ZMCertification must be created on a thread that has one (the main thread), where the toast
     * and finish are allowed.
     */
    private final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            doAfterZmAuthCallBack((String) msg.obj);
        }
    };

    public void zmAuthCallBack(final String userId, CertificationCallBack certificationCallBack) {
        this.certificationCallBack = certificationCallBack;
        new Thread() {
            @Override
            public void run() {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("userid", userId);
                map.put("requestToken", requestToken);
                map.put("cloudToken", cloudOauthToken);
                uiHandler.obtainMessage(0, ServerRequests.requestZmAuthCallback(activity, map)).sendToTarget();
            }
        }.start();
    }

    final void doAfterZmAuthCallBack(String result) {
        JSONObject obj = result == null ? null : JSONObject.parseObject(result);
        JSONObject json = new JSONObject();
        // A null reply from the request is reported as code -999 with the host app's network tip
        // string.
        if (obj == null) {
            json.put("code", -999);
            json.put("msg", activity.getString(activity.getResources().getIdentifier("sdk_network_tip", "string",
                    activity.getPackageName())));
        } else {
            // The code is copied as a string, so callers see "0"-style text here but the number
            // -999 on a null reply.
            json.put("code", obj.getString("code"));
            json.put("msg", obj.getString("msg"));
        }
        Logger.logVerbose("芝麻信用认证后封装的Json数据为:" + json.toJSONString());
        ToastUtil.getInstance().showToast(activity, json.getString("msg"));
        certificationCallBack.onFinished(json.toJSONString());
        activity.finish();
    }
}
