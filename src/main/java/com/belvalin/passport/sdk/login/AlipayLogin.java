/*
 * Runs an Alipay authorization login and reports a JSON string to a LoginCallBack. start stores
 * the callback and calls getAliayAuth, which signs the auth info and runs AuthTask on a worker
 * thread. A local handler checks the result, shows a progress dialog and starts
 * startGetAlipayBindingStatus. That method posts the server reply as message 0 to uiHandler, and
 * doAfterBindAlipay then either opens AlipayBindMobileActivity or finishes the callback. The
 * activity, callback, token, dialog and last result are static, so every instance shares them and
 * the most recent constructor or start call wins.
 */
package com.belvalin.passport.sdk.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.AuthTask;
import com.belvalin.passport.sdk.alipay.AlipayAuthInfoBuilder;
import com.garlator.dyrz.utils.AuthResult;
import com.garlator.dyrz.utils.SSLUtils;
import com.belvalin.passport.sdk.activity.AlipayBindMobileActivity;
import com.belvalin.passport.sdk.auth.LoginCallBack;
import com.belvalin.passport.sdk.request.ServerRequests;
import com.belvalin.passport.sdk.utils.Logger;
import com.belvalin.passport.sdk.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 支付宝授权登录
 */
public class AlipayLogin {

    /**
     * Static but assigned from the constructor, so it always points at the activity of the most
     * recently created instance.
     */
    static Activity activity;
    /**
     * Public static, so the callback set by the latest start call receives results from every
     * instance.
     */
    public static LoginCallBack alipayloginCallBack;
    static String cloudOauthToken;
    private String sessionToken;
    /**
     * Holds the last JSON result; paths that call onFinished without setting it pass on whatever
     * an earlier run left here, or null.
     */
    public static String alipayLoginResult = null;
    /**
     * Kept across runs so getAliayAuth can reuse it while it still belongs to the current
     * activity.
     */
    static ProgressDialog alipayLoginProgressDialog;

    /**
     * Writes to static fields through this, so a second instance replaces the activity and token
     * the first one was using.
     */
    public AlipayLogin(Activity activity, String cloudOauthToken) {
        this.activity = activity;
        this.cloudOauthToken = cloudOauthToken;
    }


    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so
     * construction must happen on a looper thread such as the main thread for the posted messages
     * to land there.
     */
    public Handler uiHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    doAfterBindAlipay(msg);
                    break;
                case 1:
                    // Reports the current shared alipayLoginResult unchanged; nothing here builds
                    // a new result.
                    alipayloginCallBack.onFinished(alipayLoginResult);
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * 支付宝绑定之后的处理
     */
    final void doAfterBindAlipay(Message msg) {
        Logger.logError("doAfterBindAlipay()");
        try {
            // The dialog was shown by the auth handler before the server call, so it is closed
            // here whatever the outcome.
            if (null != alipayLoginProgressDialog && alipayLoginProgressDialog.isShowing()) {
                alipayLoginProgressDialog.dismiss();
            }
            // A null obj means bindAlipayAccount returned null, which is treated like a network
            // failure with the -999 result.
            if (msg.obj == null) {
                Logger.logError("网络开小差，请重试！");
                doRong();
                return;
            }
            String result = (String) msg.obj;
            // If parsing throws instead of returning null, the catch at the bottom still routes to
            // doRong.
            JSONObject data = JSONObject.parseObject(result);
            if (data == null) {
                Logger.logError("网络开小差，请重试！");
                doRong();
            } else {
                String code = null;
                if (data.containsKey("code")) {
                    code = data.getString("code");
                }
                Logger.logVerbose("支付宝授权登录code=" + code);
                // Only code "313" leads to the phone-binding screen; every other code, including a
                // missing one (null), is wrapped and returned to the caller.
                if ("313".equals(code)) {
                    Logger.logError("doAfterBindAlipay()66");
                    if (data.containsKey("data")) {
                        String dataStr = data.getString("data");
                        // The data field arrives encrypted and is decrypted with the shared
                        // encryptor before it is parsed.
                        dataStr = ServerRequests.getEncryptor(activity).decrypt(dataStr);
                        Logger.logError("data decrypted");
                        JSONObject dataObj = JSONObject.parseObject(dataStr);
                        if (dataObj.containsKey("requestToken")) {
                            String requestToken = dataObj.getString("requestToken");
                            Logger.logError("requestToken received");
                            // These start empty, so the bind screen still receives non-null extras
                            // when the user object or its name and idcard keys are absent.
                            String realname = "";
                            String idcard = "";
                            if (dataObj.containsKey("user")) {
                                String userData = dataObj.getString("user");
                                // A user key whose value is null ends the flow with the shared
                                // result instead of opening the bind screen.
                                if (null == userData) {
                                    Logger.logError("userString==null");
                                    alipayloginCallBack.onFinished(alipayLoginResult);
                                    return;
                                }

                                JSONObject userJsonObject = JSONObject.parseObject(userData);
                                if (userJsonObject == null) {
                                    Logger.logError("userString转JSONObject失败，为null");
                                    alipayloginCallBack.onFinished(alipayLoginResult);
                                    return;
                                }

                                if (userJsonObject.containsKey("name")) {
                                    realname = userJsonObject.getString("name");
                                }

                                if (userJsonObject.containsKey("idcard")) {
                                    idcard = userJsonObject.getString("idcard");
                                }
                            }
                            // This path does not call the callback; control passes to the bind
                            // activity, which receives the token and identity fields.
                            startBindPhone(requestToken, realname, idcard);
                        } else {
                            Logger.logError("requestToken==null");
                            alipayloginCallBack.onFinished(alipayLoginResult);
                            return;
                        }
                    }
                } else {
                    // Builds the result as {data, code, msg}; code is always put, while data and
                    // msg are added only when the response has those keys.
                    JSONObject json = new JSONObject();
                    if (data.containsKey("data")) {
                        String encodeValue = data.getString("data");
                        // Decrypts only non-blank data; a blank or null value is passed through as
                        // is.
                        if(null != encodeValue && !encodeValue.trim().equals("")){
                            encodeValue = ServerRequests.getEncryptor(activity).decrypt
                                (encodeValue);
                        }
                        Logger.logError("data="+encodeValue);
                        json.put("data",encodeValue);
                    }
                    json.put("code",code);
                    if (data.containsKey("msg")) {
                        String msgStr = data.getString("msg");
                        json.put("msg",msgStr);
                        ToastUtil.getInstance().showToast(activity,msgStr);
                    }
                    Logger.logVerbose("封装后的Json数据为:" + json.toJSONString());
                    // Stored in the shared field as well as passed on, so a later message 1 to
                    // uiHandler repeats this result.
                    alipayLoginResult = json.toJSONString();
                    alipayloginCallBack.onFinished(alipayLoginResult);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any runtime failure here, such as a bad cast, a decrypt error or a null dataObj,
            // ends in the same -999 network result.
            doRong();
        }

    }

    /**
     * 绑定错误的情况
     */
    private void doRong() {
        // The message text is looked up by resource name at run time, so the host app must define
        // a string named sdk_network_tip or getString fails.
        ToastUtil.getInstance().showToast(activity, activity.getString(activity.getResources().getIdentifier
                ("sdk_network_tip", "string", activity.getPackageName())));
        JSONObject json = new JSONObject();
        // -999 is put as an integer, while the server paths put code as a string, so callers can
        // see either type.
        json.put("code", -999);
        json.put("msg", activity.getString(activity.getResources().getIdentifier
                ("sdk_network_tip", "string", activity.getPackageName())));
        Logger.logVerbose("封装后的Json数据为:" + json.toJSONString());
        alipayLoginResult = json.toJSONString();
        alipayloginCallBack.onFinished(alipayLoginResult);
    }

    private void startBindPhone(String requestToken, String realname, String idcard) {
        Logger.logError("startBindPhone()");
        Logger.logError("activity=" + activity);
        // Started from the shared static activity, so it opens on top of whichever activity was
        // passed most recently.
        Intent intent = new Intent(activity, AlipayBindMobileActivity.class);
        intent.putExtra("requestToken", requestToken);
        intent.putExtra("name", realname);
        intent.putExtra("idcard", idcard);
        intent.putExtra("cloudOauthToken", cloudOauthToken);
        activity.startActivity(intent);
        Logger.logError("异步调用等待返回的数据");
    }

    /**
     * bindAlipayAccount is run on a new thread so the network call stays off the UI thread; the
     * reply comes back through the given handler.
     */
    final void startGetAlipayBindingStatus(final Context context, final String authCode, final String
            cloudOauthToken, final Handler handler) {
        new Thread() {
            public void run() {
                String result = ServerRequests.bindAlipayAccount(context, authCode, cloudOauthToken);
                Logger.logError("支付宝绑定返回数据了");
                // what 0 routes to doAfterBindAlipay in uiHandler; obj may be null, which that
                // method handles.
                Message msg = handler.obtainMessage(0);
                msg.obj = result;
                msg.sendToTarget();
            }
        }.start();
    }


    /**
     * 支付宝授权认证
     */
    public void getAliayAuth() {
        /**
         * 用于处理认证授权返回的结果
         */
        Handler handler = new Handler() {
            // This local handler also uses the no-argument constructor, so getAliayAuth must be
            // called on a looper thread.
            @SuppressWarnings("unused")
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1: {
                        String resultInfo = (String) msg.obj;
                        AuthResult resultObj = new AuthResult(resultInfo, true);
                        Logger.logVerbose("resultInfo=" + resultObj.getResult());
                        String resultStatus = resultObj.getResultStatus();
                        String resultCode = resultObj.getResultCode();
                        // Both the status "9000" and the code "200" must match to continue; any
                        // other pair, including a user cancel, returns -999 with the
                        // login_alipay_cancel text.
                        if (TextUtils.equals(resultStatus, "9000")
                                && TextUtils.equals(resultCode, "200")) {
                            // A new dialog is made only when none exists or the saved one belongs
                            // to another activity, because a Dialog built from an Activity context
                            // records it as owner.
                            if (null == alipayLoginProgressDialog
                                    || alipayLoginProgressDialog.getOwnerActivity() != activity) {
                                alipayLoginProgressDialog = new ProgressDialog(activity);
                            }

                            alipayLoginProgressDialog.setCanceledOnTouchOutside(false);
                            alipayLoginProgressDialog.setTitle("支付宝登录");
                            alipayLoginProgressDialog.setMessage("授权处理中, 请稍等...");
                            alipayLoginProgressDialog.setIndeterminate(true);
                            alipayLoginProgressDialog.show();
                            String authCode = resultObj.getAuthCode();
                            Logger.logVerbose("authCode received");
                            // Passes the instance uiHandler, so the bind reply is handled by
                            // doAfterBindAlipay on that handler's thread.
                            startGetAlipayBindingStatus(activity, authCode,cloudOauthToken, uiHandler);
                        } else {
                            // Like doRong, this needs a login_alipay_cancel string resource in the
                            // host app.
                            ToastUtil.getInstance().showToast(activity,
                                    activity.getString(activity.getResources().getIdentifier("login_alipay_cancel", "string", activity.getPackageName())));
                            JSONObject json = new JSONObject();
                            json.put("code", -999);
                            json.put("msg", activity.getString(activity.getResources().getIdentifier("login_alipay_cancel", "string", activity.getPackageName())));
                            alipayLoginResult = json.toJSONString();
                            alipayloginCallBack.onFinished(alipayLoginResult);
                        }
                        break;
                    }
                    case 2: {
                        // what 2 is only logged; nothing in this class sends it.
                        Logger.logVerbose("返回数据：" + (String) msg.obj);
                        break;
                    }
                    default:
                        break;
                }
            }
        };
        AlipayAuthInfoBuilder authInfoBuilder = new AlipayAuthInfoBuilder(activity);
        String authInfoStr = authInfoBuilder.build();
        // Signs the exact string built above, so the builder output and the signed text must not
        // differ before they are joined.
        String sign = SSLUtils.sign(authInfoStr, AlipayAuthInfoBuilder.privateKey, false);
        try {
            // UTF-8 is always supported, so the catch is not expected to run; if it did, the
            // unencoded signature would be sent.
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The final string is the builder output with the quoted sign and sign_type RSA pairs
        // appended, e.g. "...&sign=\"abc%2B\"&sign_type=\"RSA\"".
        final String authInfo = authInfoStr + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
        Logger.logVerbose("authInfo=" + authInfo);
        Runnable authRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造AuthTask 对象
                AuthTask authTask = new AuthTask(activity);
                // 调用授权接口，获取授权结果
                String result = authTask.auth(authInfo, true);
                Logger.logVerbose("auth result received");
                // Sent as what 1 so the local handler's first case parses it on the looper thread.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        // AuthTask.auth blocks until the Alipay flow returns, so it runs on its own thread rather
        // than the UI thread.
        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }

    /**
     * The callback must be stored before getAliayAuth, because every result path reads the static
     * field.
     */
    public void start(LoginCallBack alipayloginCallBack) {
        this.alipayloginCallBack = alipayloginCallBack;
        getAliayAuth();
    }

}
