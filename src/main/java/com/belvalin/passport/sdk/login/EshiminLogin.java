/*
 * Runs a city-cloud login through EshiminOAuth-style authorization and reports a JSON string to a
 * LoginCallBack. start stores the callback, clears the shared data field, opens EshiminTemporary
 * and starts a thread that waits on mLock until data is non-null, then posts message 0. uiHandler
 * calls bindEshimin, which checks the data, shows a progress dialog and starts startBindEshimin.
 * That method posts the server reply as message 1, and doAfterBindEshimin wraps it for the
 * callback. The activity, callback, token, dialog, data and result are static, so all instances
 * share them.
 */
package com.belvalin.passport.sdk.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.welvoria.eshiminoauth.EshiminOAuth;
import com.belvalin.passport.sdk.activity.EshiminTemporary;
import com.belvalin.passport.sdk.auth.LoginCallBack;
import com.belvalin.passport.sdk.request.ServerRequests;
import com.belvalin.passport.sdk.utils.Logger;
import com.belvalin.passport.sdk.utils.ToastUtil;

/**
 * 市民云登录
 */
public class EshiminLogin {

    /**
     * Static but set from the constructor, so it refers to the activity of the latest instance.
     */
    private static Activity activity;
    private static LoginCallBack eshiminloginCallBack;
    private static String cloudOauthToken;
    private EshiminOAuth eshiminOAuth;
    private String sessionToken;
    /**
     * Holds the last JSON passed to the callback.
     */
    public static String eshiminLoginresult;
    private static ProgressDialog eshiminLoginProgressDialog;

    public EshiminLogin(Activity activity, String cloudOauthToken) {
        this.activity = activity;
        this.cloudOauthToken = cloudOauthToken;
    }

    /**
     * The monitor the start thread waits on; whatever writes data must notify on this same object
     * to release it.
     */
    public static final Object mLock = new Object();
    /**
     * Shared handoff slot: null means no reply yet, the text "cancel" means the user cancelled,
     * and anything else is parsed as JSON.
     */
    public static String data = null;
    /**
     * The no-argument Handler runs messages on the looper of the constructing thread, so the
     * instance must be built on a looper thread such as the main thread.
     */
    public Handler uiHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Reads the static data at handling time, not a value carried in the message.
                    bindEshimin(data);
                    break;
                case 1:
                    doAfterBindEshimin(msg);
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * Each failure branch below sends a -999 result with a string resource looked up by name, so
     * the host app must define the names used.
     */
    final void bindEshimin(String data) {
        try {
            Logger.logError("从市民云获取到了token");
            // Reached when the waiting thread was interrupted before data was set.
            if (data == null) {
                Logger.logError("从市民云获取到token失败了");
                doRong(activity.getString(activity.getResources().getIdentifier("sdk_network_tip", "string", activity
                        .getPackageName())));
                ToastUtil.getInstance().showToast(activity,
                        activity.getString(activity.getResources().getIdentifier("sdk_network_tip", "string", activity
                                .getPackageName())));
            } else if (data.trim().equals("cancel")) {
                // An exact "cancel", after trimming, is a user cancel reported with
                // login_smy_cancel, not parsed as JSON.
                Logger.logError("用户取消了市民云授权登录!");
                doRong(activity.getString(activity.getResources().getIdentifier("login_smy_cancel", "string",activity.getPackageName())));
                ToastUtil.getInstance().showToast(activity,
                        activity.getString(activity.getResources().getIdentifier("login_smy_cancel", "string",activity.getPackageName())));
            } else {
                // Expects an object with user and access_token keys; missing keys give null and
                // fall into the checks below.
                JSONObject jsonObject = JSONObject.parseObject(data);
                String user = jsonObject.getString("user");
                String token = jsonObject.getString("access_token");

                // The token is checked before the user, so a reply lacking both reports the token
                // error.
                if (token == null || token.trim().equals("")) {
                    Logger.logError("授权失败，无效的token");
                    doRong(activity.getString(activity.getResources().getIdentifier("sdk_init_token", "string", activity.getPackageName())));
                    ToastUtil.getInstance().showToast(activity,
                            activity.getString(activity.getResources().getIdentifier("sdk_init_token", "string", activity.getPackageName())));
                    return;
                }

                // A user that is null or blank is rejected with the sdk_init_userid text.
                if (user == null || user.trim().equals("")) {
                    Logger.logError("授权失败，无效的用户名");
                    doRong(activity.getString(activity.getResources().getIdentifier("sdk_init_userid", "string", activity.getPackageName())));
                    ToastUtil.getInstance().showToast(activity,
                            activity.getString(activity.getResources().getIdentifier("sdk_init_userid", "string", activity.getPackageName())));
                    return;
                }
                if (token == null || token.trim().equals("")) {
                    Logger.logError("授权失败，无效的token");
                    doRong(activity.getString(activity.getResources().getIdentifier("sdk_init_token", "string", activity.getPackageName())));
                    ToastUtil.getInstance().showToast(activity,
                            activity.getString(activity.getResources().getIdentifier("sdk_init_token", "string", activity.getPackageName())));
                    return;
                } else {
                    // A new dialog is made for each bind, stored statically so doAfterBindEshimin
                    // can dismiss it.
                    eshiminLoginProgressDialog = new ProgressDialog(activity);
                    eshiminLoginProgressDialog.setCanceledOnTouchOutside(false);
                    eshiminLoginProgressDialog.setTitle("市民云登录");
                    eshiminLoginProgressDialog.setMessage("授权处理中,请稍等...");
                    eshiminLoginProgressDialog.setIndeterminate(true);
                    eshiminLoginProgressDialog.show();
                    // The token, user and cloudOauthToken go to the server on a worker thread; the
                    // reply returns to uiHandler as message 1.
                    startBindEshimin(activity, token, user, cloudOauthToken, uiHandler);
                }
            }
        } catch (JSONException e) {
            // Malformed JSON in data ends in a -999 result with the network text.
            e.printStackTrace();
            doRong(activity.getString(activity.getResources().getIdentifier("sdk_network_tip", "string", activity.getPackageName())));
        }
    }

    /**
     * 市民云绑定之后的处理
     */
    final void doAfterBindEshimin(Message msg) {

        try {
            // Closes the dialog bindEshimin opened before any result is judged.
            if (null != eshiminLoginProgressDialog && eshiminLoginProgressDialog.isShowing()) {
                eshiminLoginProgressDialog.dismiss();
            }
            // A null obj means bindSmyAccount returned null, treated as a network failure.
            if (msg.obj == null) {
                Logger.logError("网络开小差，请重试！");
                doRong(activity.getString(activity.getResources().getIdentifier("sdk_network_tip", "string", activity.getPackageName())));
                ToastUtil.getInstance().showToast(activity,
                        activity.getString(activity.getResources().getIdentifier("sdk_network_tip", "string", activity.getPackageName())));
                return;
            }
            String result = (String) msg.obj;
            try {
                // The inner catch handles parse errors; the outer one handles anything else, such
                // as decrypt failures, with the same result.
                JSONObject data = JSONObject.parseObject(result);
                if (data == null) {
                    Logger.logError("网络开小差，请重试！");
                    doRong(activity.getString(activity.getResources().getIdentifier("sdk_network_tip", "string", activity.getPackageName())));
                    ToastUtil.getInstance().showToast(activity,
                            activity.getString(activity.getResources().getIdentifier("sdk_network_tip", "string", activity.getPackageName())));
                } else {
                    // The result copies data (decrypted if non-blank), code and msg, each only
                    // when present in the server reply.
                    JSONObject json = new JSONObject();
                    if (data.containsKey("data")) {
                        String encodeValue = data.getString("data");
                        // Blank or null data is passed through without decrypting.
                        if (null != encodeValue && !encodeValue.trim().equals("")) {
                            encodeValue = ServerRequests.getEncryptor(activity).decrypt
                                    (encodeValue);
                        }
                        Logger.logError("data=" + encodeValue);
                        json.put("data", encodeValue);
                    }

                    // Unlike the Alipay flow, code is omitted entirely when the reply lacks it.
                    if (data.containsKey("code")) {
                        String code = data.getString("code");
                        json.put("code", code);
                    }
                    if (data.containsKey("msg")) {
                        String msgStr = data.getString("msg");
                        json.put("msg", msgStr);
                    }
                    // A toast is shown only when a code exists and is not "200"; a reply with no
                    // code is returned silently.
                    if (json.containsKey("code") && !(json.getString("code").equals("200"))) {
                        ToastUtil.getInstance().showToast(activity, json.getString
                                ("msg"));
                    }
                    Logger.logVerbose("市民云授权登录封装后的Json数据为:" + json.toJSONString());
                    // Kept in the shared static field and then passed to the callback.
                    eshiminLoginresult = json.toJSONString();
                    eshiminloginCallBack.onFinished(eshiminLoginresult);
                }
            } catch (com.alibaba.fastjson.JSONException e) {
                // A parse error here gives the same -999 network result as a null reply.
                e.printStackTrace();
                doRong(activity.getString(activity.getResources().getIdentifier("sdk_network_tip", "string", activity.getPackageName())));
            }

        } catch (Exception e) {
            // Any other runtime failure, such as a failed decrypt, also ends in the -999 network
            // result.
            e.printStackTrace();
            doRong(activity.getString(activity.getResources().getIdentifier("sdk_network_tip", "string", activity.getPackageName())));
        }

    }

    /**
     * 绑定错误的情况
     */
    private void doRong(String msgErr) {
        // Error results carry code as the integer -999, while server results carry code as a
        // string.
        JSONObject json = new JSONObject();
        // The caller supplies the message text, so each failure branch chooses its own resource.
        json.put("code", -999);
        json.put("msg", msgErr);
        Logger.logVerbose("封装后的Json数据为:" + json.toJSONString());
        eshiminLoginresult = json.toJSONString();
        eshiminloginCallBack.onFinished(eshiminLoginresult);
    }

    private void startBindEshimin(final Context context, final String token, final String username,
                                final String cloudOauthToken, final Handler handler) {
        // bindSmyAccount runs on a new thread to keep the network call off the UI thread.
        new Thread() {
            public void run() {
                String result = ServerRequests.bindSmyAccount(context, token, username,cloudOauthToken);
                // what 1 routes the reply to doAfterBindEshimin; obj may be null.
                Message msg = handler.obtainMessage(1);
                msg.obj = result;
                msg.sendToTarget();
            }
        }.start();


    }

    /**
     * Assigns the static callback before anything else, since every result path reads it.
     */
    public void start(LoginCallBack eshiminloginCallBack) {
        this.eshiminloginCallBack = eshiminloginCallBack;
        // Cleared so the waiting thread does not use a reply left from an earlier run.
        data = null;
        // The package name is passed to the temporary activity, which drives the authorization
        // step.
        Intent eshiminTemporary = new Intent(activity, EshiminTemporary.class);
        eshiminTemporary.putExtra("packageName", activity.getPackageName());
        activity.startActivity(eshiminTemporary);

        // 等待授权页回传数据后再处理
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The while loop re-checks data after each wakeup, so a notify before data is set
                // keeps it waiting; an interrupt leaves the loop with data still null.
                synchronized (mLock) {
                    try {
                        while (data == null) mLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Posts message 0 even after an interrupt, so bindEshimin always runs and reports
                // null data as a network failure.
                uiHandler.obtainMessage(0).sendToTarget();
            }
        }).start();
    }

}
