/*
 * Fetches the user's basic info on a worker thread and posts the raw response to uiHandler as
 * message 0. On the UI thread, doAfterGetUserInfo parses the response, decrypts its data payload
 * and branches on the user's realMode and realvalid values. Depending on those values it opens a
 * review or failure screen or reports a JSON result through the static callback. doRong builds the
 * code -999 results and stores them in wdCertificationResult, which message 1 reports again. start
 * sets the user id and callback, then triggers the request.
 */
package com.belvalin.passport.sdk.certification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.belvalin.passport.sdk.activity.AuthApplyInfoFailActivity;
import com.belvalin.passport.sdk.activity.AuthApplyInfoInReviewActivity;
import com.belvalin.passport.sdk.auth.ShowCertificationCallBack;
import com.belvalin.passport.sdk.meta.UserInfo;
import com.belvalin.passport.sdk.request.ServerRequests;
import com.belvalin.passport.sdk.utils.Logger;
import com.belvalin.passport.sdk.utils.ToastUtil;

import java.util.HashMap;

public class ShowPhotoCertification {

    private Activity activity;
    private String userId, cloudOauthToken,idCard,realName;

    /**
     * Every report path goes through this static field, so it must be set, as start does, before
     * any response arrives; a null value would throw inside the handler.
     */
    public static ShowCertificationCallBack showCertificationCallBack;

    /**
     * In this file it is assigned only by doRong; it is null until the first -999 result.
     */
    public static String wdCertificationResult;
    public ShowPhotoCertification(Activity activity,String cloudOauthToken)

    {
        this.activity = activity;
        this.cloudOauthToken = cloudOauthToken;
    }

    /**
     * Bound to the looper of the constructing thread. Message 0 carries the server response string
     * and message 1 re-reports the stored result.
     */
    public Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 0:

                    doAfterGetUserInfo(msg);
                    break;


                case 1:
                    // Passes whatever doRong last stored, which may be null if it has not run.
                    showCertificationCallBack.onFinished(wdCertificationResult);
                    break;

            }

        }

    };

    /**
     * A null or unparsable response reports code -999 with the network tip. Code 200 decrypts
     * "data" and branches on the user's state. Any other code reports {code, msg}. Exceptions are
     * printed and reported as code -999 with the network tip.
     */
    final void doAfterGetUserInfo(Message msg) {
        Logger.logVerbose("getUserId()");
        try{
            if (msg.obj == null) {
                Logger.logError("网络开小差，请重试！");
                // The message text is a string resource looked up by name at runtime, and the same
                // text is both reported and shown as a toast.
                doRong(activity.getString(activity.getResources().getIdentifier("sdk_network_tip", "string", activity.getPackageName())));
                ToastUtil.getInstance().showToast(activity,activity.getString(activity.getResources().getIdentifier("sdk_network_tip", "string", activity.getPackageName())));

            } else {
                String result = (String) msg.obj;
                com.alibaba.fastjson.JSONObject obj = com.alibaba.fastjson.JSONObject
                        .parseObject(result);
                if (obj == null) {
                    Logger.logError("网络开小差，请重试！");
                    doRong(activity.getString(activity.getResources().getIdentifier("sdk_network_tip", "string", activity.getPackageName())));
                    ToastUtil.getInstance().showToast(activity,activity.getString(activity.getResources().getIdentifier("sdk_network_tip", "string", activity.getPackageName())));

                } else {

                    // Defaults to empty, so a response without "code" takes the non-200 branch.
                    // For example, {"msg":"x"} shows the toast x and reports
                    // {"code":"","msg":"x"}.
                    String code = "";

                    com.alibaba.fastjson.JSONObject res = new com.alibaba.fastjson.JSONObject();
                    if (obj.containsKey("code")) {
                        code = obj.getString("code");
                    }

                    // Here the code is stored as the server's string, while doRong stores the
                    // number -999.
                    res.put("code", code);
                    if (obj.containsKey("msg")) {
                        res.put("msg", obj.getString("msg"));
                    }


                    // Trimmed so that a padded value such as " 200" still counts as success.
                    if(code.trim().equals("200")){
                        // On code 200 with no "data", or decrypted data without "user", no branch
                        // reports anything and the callback is not called.
                        if (obj.containsKey("data")) {
                            String decryptData = obj.getString("data");
                            // The payload arrives encrypted and is decrypted with the encryptor
                            // ServerRequests provides for this context; the result is expected to
                            // be JSON text.
                            decryptData = ServerRequests.getEncryptor(activity).decrypt(decryptData);
                            Logger.logError("decryptData=" + decryptData);

                            // If parsing yields null, the containsKey call throws and the catch
                            // below reports the network tip with code -999.
                            com.alibaba.fastjson.JSONObject res1 = com.alibaba.fastjson.JSONObject.parseObject(decryptData);
                            if (res1.containsKey("user")) {
                                // The anonymous TypeReference subclass keeps the UserInfo type for
                                // fastjson's conversion of the nested "user" object.
                                UserInfo userInfo = com.alibaba.fastjson.JSONObject
                                        .parseObject(res1.getString("user"),
                                                new TypeReference<UserInfo>() {
                                                });
                                Logger.logError("userInfo.getMobile()="
                                        + userInfo.getMobile());
                                Logger.logError("userInfo.getRealvalid()="
                                        + userInfo.getRealvalid());
                                Logger.logError("userInfo.getRealMode()="
                                        + userInfo.getRealMode());

                                // Only realMode 1 goes on to the realvalid checks; any other mode
                                // reports the auth_realmode_nophoto string as code -999.
                                if (userInfo.getRealMode() == 1) {
                                    Logger.logVerbose("ShowPhotoCertification中的userId="+userId);
                                    Logger.logVerbose("ShowPhotoCertification中的userInfo.getIdcard()="+userInfo.getIdcard());
                                    Logger.logVerbose("ShowPhotoCertification中的userInfo.getName()="+userInfo.getName());
                                    // realvalid 2 and 3 open a screen and report nothing here, 0
                                    // and 1 report a -999 message, and any other value does
                                    // nothing.
                                    if (userInfo.getRealvalid()==2) {

                                        // The screen receives the user id from the decrypted
                                        // record, not the userId passed to start.
                                        Intent intent = new Intent(activity, AuthApplyInfoInReviewActivity.class);
                                        intent.putExtra("name", userInfo.getName());
                                        intent.putExtra("idcard", userInfo.getIdcard());
                                        intent.putExtra("userId", userInfo.getUserid());
                                        intent.putExtra("cloudOauthToken", cloudOauthToken);
                                        activity.startActivity(intent);


                                    } else if (userInfo.getRealvalid() == 3) {

                                        // Same extras as the review screen plus the mobile number.
                                        Intent intent = new Intent(activity, AuthApplyInfoFailActivity.class);
                                        intent.putExtra("name", userInfo.getName());
                                        intent.putExtra("idcard", userInfo.getIdcard());
                                        intent.putExtra("userId", userInfo.getUserid());
                                        intent.putExtra("mobile", userInfo.getMobile());
                                        intent.putExtra("cloudOauthToken", cloudOauthToken);
                                        activity.startActivity(intent);
                                    }else if (userInfo.getRealvalid() == 0) {
                                        doRong(activity.getString(activity.getResources().getIdentifier("auth_account_noreal", "string", activity.getPackageName())));
                                        ToastUtil.getInstance().showToast(activity,activity.getString(activity.getResources().getIdentifier("auth_account_noreal", "string", activity.getPackageName())));
                                    } else if (userInfo.getRealvalid() == 1) {
                                        doRong(activity.getString(activity.getResources().getIdentifier("auth_account_real", "string", activity.getPackageName())));
                                        ToastUtil.getInstance().showToast(activity,activity.getString(activity.getResources().getIdentifier("auth_account_real", "string", activity.getPackageName())));
                                    }

                                } else{
                                    doRong(activity.getString(activity.getResources().getIdentifier("auth_realmode_nophoto", "string", activity.getPackageName())));
                                    ToastUtil.getInstance().showToast(activity,activity.getString(activity.getResources().getIdentifier("auth_realmode_nophoto", "string", activity.getPackageName())));
                                }
                            }

                        }
                    }else {

                        // The toast needs a "msg" key, but the callback receives res either way.
                        if (res.containsKey("msg")) {
                            ToastUtil.getInstance().showToast(activity,res.getString("msg"));
                        }

                        showCertificationCallBack.onFinished(res.toJSONString());
                    }

                }


            }
        }catch (Exception e){
            // Covers failures in parsing, decryption or null fields; all are reported as the -999
            // network tip, without a toast.
            e.printStackTrace();
            doRong(activity.getString(activity.getResources().getIdentifier("sdk_network_tip", "string", activity.getPackageName())));
        }

    }

    /**
     * Builds a fixed-shape error result; for msg "abc" it stores and reports
     * {"code":-999,"msg":"abc"}.
     */
    private void doRong(String msg){
        com.alibaba.fastjson.JSONObject result = new com.alibaba.fastjson.JSONObject();
        result.put("code", -999);
        result.put("msg", msg);
        Logger.logVerbose("封装后的Json数据为:"+result.toJSONString());
        wdCertificationResult = result.toJSONString();
        showCertificationCallBack.onFinished(wdCertificationResult);
    }

    private void getUserInfo(final Context context, final String cloudToken,
                             final String account) {
        // The blocking query runs on a new thread. Its result, possibly null, is posted as message
        // 0, so parsing and screen launches happen on the handler's thread.
        new Thread() {

            @Override
            public void run() {

                HashMap<String, String> params = new HashMap<String, String>();
                // The server looks the user up by this account value, which start fills with the
                // userId.
                params.put("account", account);
                params.put("cloudToken", cloudToken);

                String result = ServerRequests.queryUserBasicInfo(context, params);
                Message msg = uiHandler.obtainMessage(0);
                msg.obj = result;
                msg.sendToTarget();

            };

        }.start();

    }

    /**
     * The static callback is set before the request is started, since the handler reads it as soon
     * as the response arrives.
     */
    public void start(String userId, ShowCertificationCallBack certificationCallBack) {

        this.userId = userId;

        showCertificationCallBack = certificationCallBack;

        getUserInfo(activity,cloudOauthToken,userId);

    }
}
