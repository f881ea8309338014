/*
 * Static entry point for login and account certification. init stores the token, environment type
 * and an Activity in static fields, and every later call depends on them. login and certification
 * first pass checkStatus, then use reflection to check that the optional third-party SDK class is
 * present. A missing SDK is reported as a code -999 JSON string and a toast. Certification builds
 * a fresh instance per request, which queries the server on a background thread and posts the
 * reply to uiHandler. doAfterCheckCertification then decrypts the reply and either opens
 * NewUpgradeUserActivity or reports a JSON string through doRong.
 */
package com.belvalin.passport.sdk.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.belvalin.passport.sdk.activity.NewUpgradeUserActivity;
import com.belvalin.passport.sdk.request.ServerRequests;
import com.belvalin.passport.sdk.certification.ShowPhotoCertification;
import com.belvalin.passport.sdk.config.WPCertificationType;
import com.belvalin.passport.sdk.config.WPLoginType;
import com.belvalin.passport.sdk.login.AlipayLogin;
import com.belvalin.passport.sdk.login.EshiminLogin;
import com.belvalin.passport.sdk.meta.UserInfo;
import com.belvalin.passport.sdk.utils.DesCipher;
import com.belvalin.passport.sdk.utils.Logger;
import com.belvalin.passport.sdk.utils.NativeUtil;
import com.belvalin.passport.sdk.utils.ToastUtil;

import java.util.HashMap;

public class WDPassAuth {

    /**
     * Shared by all calls. checkStatus rejects it when it is null or blank, and init sets it back
     * to null when the native library cannot be linked.
     */
    private static String cloudOauthToken;
    /**
     * Stays -1 until init runs.
     */
    private static int enviromentType = -1;
    /**
     * Per-request method value, forwarded to NewUpgradeUserActivity as the "loginType" extra.
     */
    private int certificationMethod;
    /**
     * The Activity given to init. Toasts, resource lookups and startActivity in the result
     * handling use it, not the Activity passed to certification.
     */
    private static Context context;

    /**
     * Set by hasCertification. It is either invoked through doRong or handed to
     * NewUpgradeUserActivity when the upgrade page opens.
     */
    public CertificationCallBack certificationCallBack;

    /**
     * Holds the last JSON string sent to certificationCallBack.
     */
    public String certificationResult;
    private String userId;
    /**
     * Built lazily by getDESUtil and reused across all requests.
     */
    private static DesCipher desUtil = null;

    /**
     * Must run before any other call, since later calls read the static token and context. Calling
     * it again overwrites all three values.
     */
    public static void init(Activity context, String cloudOauthToken, int enviromentType) {
        WDPassAuth.cloudOauthToken = cloudOauthToken;
        WDPassAuth.enviromentType = enviromentType;
        WDPassAuth.context = context;
        try {
            NativeUtil.setEnvironmentType(context, enviromentType);
        } catch (LinkageError e) {
            // libpassportsdk-jni (the SDK's keys and addresses) is not loaded: the SDK stays
            // uninitialised and checkStatus reports it
            WDPassAuth.cloudOauthToken = null;
        }
    }

    /**
     * If checkStatus fails, only a toast is shown and loginCallBack is never called. A method
     * value matching no case does nothing.
     */
    public static void login(Activity activity, int method, LoginCallBack loginCallBack) {
        if (checkStatus(activity)) {
            switch (method) {
                case WPLoginType.ALIPAY:
                    // Reflection probe: the Alipay login path needs the Alipay SDK class to be on
                    // the classpath.
                    boolean alipay = jarIsExist("com.alipay.sdk.app.AuthTask");
                    if (alipay) {
                        AlipayLogin login = new AlipayLogin(activity, cloudOauthToken);
                        login.start(loginCallBack);
                    } else {
                        //没有集成支付宝SDK
                        String alipaySdk = activity.getString(activity.getResources().getIdentifier("sdk_init_alipaysdk", "string", activity.getPackageName()));
                        // Produces a string such as {"code":-999,"msg":"<sdk_init_alipaysdk
                        // text>"}, which is both toasted and passed to the callback.
                        String json = missJar(alipaySdk);
                        ToastUtil.getInstance().showToast(context, json);
                        loginCallBack.onFinished(json);
                    }
                    break;
                case WPLoginType.ESHIMIN:
                    boolean smy = jarIsExist("com.welvoria.eshiminoauth.WebViewActivity");
                    if (smy) {
                        EshiminLogin login = new EshiminLogin(activity, cloudOauthToken);
                        login.start(loginCallBack);
                    } else {
                        //没有集成Eshimin登录SDK
                        String smySdk = activity.getString(activity.getResources().getIdentifier("sdk_init_smysdk", "string", activity.getPackageName()));
                        String json = missJar(smySdk);
                        ToastUtil.getInstance().showToast(context, json);
                        loginCallBack.onFinished(json);
                    }
                    break;
            }
        }
    }

    // 刷脸认证
    public static void showPhotoCertification(Activity activity, String userId, ShowCertificationCallBack showCertificationCallBack) {
        // The token and userId are passed on to ShowPhotoCertification. When checkStatus fails,
        // the callback is not invoked here.
        if (checkStatus(activity)) {
            ShowPhotoCertification showPhotoCertification = new ShowPhotoCertification(activity, cloudOauthToken);
            showPhotoCertification.start(userId, showCertificationCallBack);
        }
    }

    /**
     * Each accepted request gets a new WDPassAuth, so the method, callback and uiHandler belong to
     * that request alone. IDPHOTO needs no extra SDK, while FACE and ALIPAY first probe for their
     * SDK class.
     */
    public static void certification(Activity context, String userId, int method, CertificationCallBack callBack) {
        if (checkStatus(context)) {
            switch (method) {
                case WPCertificationType.IDPHOTO:
                    new WDPassAuth().hasCertification(context, method, cloudOauthToken, userId, callBack);
                    break;
                case WPCertificationType.FACE:
                    boolean face = jarIsExist("com.dalvavex.szt.activity.AuthActivity");
                    if (face) {
                        new WDPassAuth().hasCertification(context, method, cloudOauthToken, userId, callBack);
                    } else {
                        //没有集成人脸认证SDK
                        String faceSdk = context.getString(context.getResources().getIdentifier("sdk_init_facesdk", "string", context.getPackageName()));
                        String json = missJar(faceSdk);
                        ToastUtil.getInstance().showToast(WDPassAuth.context, json);
                        callBack.onFinished(json);
                    }
                    break;
                case WPCertificationType.ALIPAY:
                    boolean alipay = jarIsExist("com.alipay.sdk.app.AuthTask");
                    if (alipay) {
                        new WDPassAuth().hasCertification(context, method, cloudOauthToken, userId, callBack);
                    } else {
                        //没有集成支付宝SDK
                        String alipaySdk = context.getString(context.getResources().getIdentifier("sdk_init_alipaysdk", "string", context.getPackageName()));
                        String json = missJar(alipaySdk);
                        ToastUtil.getInstance().showToast(WDPassAuth.context, json);
                        callBack.onFinished(json);
                    }
                    break;
            }

        }
    }

    //判断是否集成了对应的SDK
    private static boolean jarIsExist(String name) {
        // Class.forName also initialises the class. Only ClassNotFoundException is turned into
        // false; other loading errors propagate to the caller.
        try {
            Class<?> cls = Class.forName(name);
            if (cls.toString() != null) {
                return true;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    //返回没有集成SDK
    private static String missJar(String name) {
        // The code is stored as the number -999, the same value the one-argument doRong uses for
        // local failures.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", -999);
        jsonObject.put("msg", name);
        Logger.logVerbose("封装后的Json数据为:" + jsonObject.toJSONString());
        return jsonObject.toJSONString();
    }

    /**
     * Trimming makes a token of only spaces fail too. On failure the method toasts the
     * sdk_init_token text through the static context and returns false.
     */
    public static boolean checkStatus(Activity activity) {
        if (cloudOauthToken == null || cloudOauthToken.trim().equals("")) {
            String tokenError = activity.getString(activity.getResources().getIdentifier("sdk_init_token", "string", activity.getPackageName()));
            ToastUtil.getInstance().showToast(context, tokenError);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns null before init or after init failed to link the native library.
     */
    public static String getToken() {
        return cloudOauthToken;
    }

    /**
     * The key comes from NativeUtil. If construction throws, the field stays null, this call
     * returns null, and the next call tries again.
     */
    public static DesCipher getDESUtil(Context com) {
        if (desUtil == null) {
            try {
                desUtil = new DesCipher(NativeUtil.getServerPrivateKey(com));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return desUtil;
    }

    /**
     * The method and callback are stored before the thread starts, because uiHandler reads them
     * later on its own thread.
     */
    private void hasCertification(Context context, int method, String cloudOauthToken, String userId,
                                  CertificationCallBack callBack) {

        certificationMethod = method;
        certificationCallBack = callBack;
        this.userId = userId;
        startCheckCertification(context, cloudOauthToken, userId, uiHandler);
    }

    /**
     * The network query runs off the calling thread. Its result string, possibly null, is posted
     * as message what=0 to the handler, which processes it on that handler's Looper thread.
     */
    private void startCheckCertification(final Context com, final String cloudOauthToken, final String userId, final Handler myHandler) {
        new Thread() {
            @Override
            public void run() {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("account", userId);
                map.put("cloudToken", cloudOauthToken);
                // A null result is treated downstream as a network failure.
                String str = ServerRequests.queryUserBasicInfo(com, map);

                Message msg = myHandler.obtainMessage(0);
                msg.obj = str;
                msg.sendToTarget();
            }
        }.start();
    }

    /**
     * Created by the no-argument Handler constructor during construction, so it binds to the
     * constructing thread's Looper. certification must therefore be called on a thread with a
     * Looper, such as the main thread.
     */
    public Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            // Only what=0, sent by startCheckCertification, is handled.
            switch (msg.what) {
                case 0:

                    doAfterCheckCertification(msg);
                    break;
            }
        }
    };

    @SuppressWarnings("unchecked")
    final void doAfterCheckCertification(Message msgStatus) {
        Logger.logError("doAfterCheckCertification");
        Logger.logError("message.obj=" + msgStatus.obj);
        try {

            // A null obj means the request produced no response string.
            if (msgStatus.obj == null) {

                Logger.logError("网络开小差，请重试！");
                doRong(context.getString(context.getResources().getIdentifier("sdk_network_tip", "string", context.getPackageName())));
                String network = context.getString(context.getResources().getIdentifier("sdk_network_tip", "string", context.getPackageName()));
                ToastUtil.getInstance().showToast(context, network);
            } else {
                String resultOne = (String) msgStatus.obj;
                try {
                    // A null parse result is handled the same way as a missing response.
                    JSONObject jsonObjectResultOne = JSONObject.parseObject(resultOne);

                    if (jsonObjectResultOne == null) {
                        Logger.logError("网络开小差，请重试！");
                        doRong(context.getString(context.getResources().getIdentifier("sdk_network_tip", "string", context.getPackageName())));

                        String network = context.getString(context.getResources().getIdentifier("sdk_network_tip", "string", context.getPackageName()));
                        ToastUtil.getInstance().showToast(context, network);
                    } else if (jsonObjectResultOne.getString("code").trim().equals("200")) {
                        if (jsonObjectResultOne.containsKey("data")) {
                            String data = jsonObjectResultOne.getString("data");
                            // The "data" field is encrypted. It is decrypted with the shared
                            // cipher before the second JSON parse.
                            DesCipher cipher = getDESUtil(context);
                            data = cipher.decrypt(data.toString());
                            JSONObject jsonObjectTwo = JSONObject.parseObject(data);
                            Logger.logError("jsonObjectOne=" + jsonObjectTwo);

                            // The decrypted payload must contain a "user" object; otherwise the
                            // -999 network tip is reported.
                            if (jsonObjectTwo.containsKey("user")) {

                                TypeReference<UserInfo> typeOne = new TypeReference<UserInfo>() {
                                };
                                UserInfo userInfo = JSONObject.parseObject(jsonObjectTwo.getString("user"), typeOne);
                                // realValid selects the branch below: 0 or 3 opens the upgrade
                                // page, 1 and 2 report a status, and any other value reports the
                                // network tip.
                                int realValid = userInfo.getRealvalid();
                                int realMode = userInfo.getRealMode();
                                String mobile = userInfo.getMobile();
                                Logger.logError("mobile="+mobile);

                                Logger.logError("realValid=" + realValid);
                                Logger.logError("realMode=" + realMode);
                                // A missing mobile number is checked first, and realValid is not
                                // consulted in that case.
                                if (mobile == null || mobile.trim().equals("")) {
                                    //回调未绑定手机号
                                    String bind = context.getString(context.getResources().getIdentifier("auth_account_bind", "string", context.getPackageName()));
                                    doRong(bind);
                                    ToastUtil.getInstance().showToast(context,bind);
                                } else {
                                    //判断用户是否已经升级
                                    if (realValid == 0 || realValid == 3) {
                                        //未升级,打开升级页面
                                        NewUpgradeUserActivity.certificationCallBack = certificationCallBack;
                                        // The callback travels through a static field on the
                                        // activity, not through the Intent. The userId extra comes
                                        // from the server's user record, while the userId argument
                                        // is only logged.
                                        Intent intent = new Intent(context, NewUpgradeUserActivity.class);
                                        intent.putExtra("loginType", certificationMethod);
                                        intent.putExtra("userId", userInfo.getUserid());
                                        intent.putExtra("userName", userInfo.getUsername());
                                        intent.putExtra("mobile", userInfo.getMobile());
                                        Logger.logVerbose("WDPassAuth中的userId=" + userId);
                                        // The static token from init.
                                        intent.putExtra("cloudOauthToken", cloudOauthToken);

                                        // The static context is an Activity, so it can start the
                                        // activity without a new-task flag. No result is reported
                                        // here; the upgrade activity owns the callback from this
                                        // point.
                                        context.startActivity(intent);
                                    } else if (realValid == 1) {
                                        //已经升级
                                        String upgrade = context.getString(context.getResources().getIdentifier("auth_account_real", "string", context.getPackageName()));
                                        // This overload keeps the server code as text, for example
                                        // {"code":"200","msg":"<auth_account_real text>"}.
                                        doRong(upgrade, jsonObjectResultOne.getString("code"));
                                        ToastUtil.getInstance().showToast(context, upgrade);
                                    } else if (realValid == 2) {
                                        //正在审核中...
                                        String inspect = context.getString(context.getResources().getIdentifier("auth_account_audit", "string", context.getPackageName()));
                                        doRong(inspect, jsonObjectResultOne.getString("code"));
                                        ToastUtil.getInstance().showToast(context, inspect);
                                    } else {
                                        // Any unrecognised realValid value is reported as -999
                                        // with the network tip.
                                        doRong(context.getString(context.getResources().getIdentifier("sdk_network_tip", "string", context.getPackageName())));
                                    }
                                }

                            } else {
                                doRong(context.getString(context.getResources().getIdentifier("sdk_network_tip", "string", context.getPackageName())));
                            }
                        } else {
                            doRong(context.getString(context.getResources().getIdentifier("sdk_network_tip", "string", context.getPackageName())));
                        }
                    } else {
                        // For a non-200 reply, the server's own code and msg are forwarded. A
                        // toast is shown only when msg is present.
                        if (jsonObjectResultOne.containsKey("code")) {
                            doRong(jsonObjectResultOne.getString("msg"), jsonObjectResultOne.getString("code"));
                            if (jsonObjectResultOne.containsKey("msg")) {
                                ToastUtil.getInstance().showToast(context, jsonObjectResultOne.getString("msg"));
                            }
                        }
                    }
                } catch (JSONException e) {

                    // Raised when either the outer reply or the decrypted data fails to parse.
                    e.printStackTrace();
                    doRong(context.getString(context.getResources().getIdentifier("sdk_network_tip", "string", context.getPackageName())));
                }
            }
        } catch (Exception e) {
            // Catches other runtime failures, for example a null cipher or a missing field, and
            // reports them as -999.
            e.printStackTrace();
            doRong(context.getString(context.getResources().getIdentifier("sdk_network_tip", "string", context.getPackageName())));
        }
    }

    /**
     * Stores the JSON string and invokes the callback synchronously on the handler's thread. The
     * code stays whatever string the server sent.
     */
    private void doRong(String msg, String code) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", code);
        jsonObject.put("msg", msg);
        Logger.logVerbose("封装后的Json数据为:" + jsonObject.toJSONString());
        certificationResult = jsonObject.toJSONString();
        certificationCallBack.onFinished(certificationResult);
    }

    /**
     * Uses the fixed numeric code -999, the same shape that missJar produces for a missing SDK.
     */
    private void doRong(String msg) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", -999);
        jsonObject.put("msg", msg);
        Logger.logVerbose("封装后的Json数据为:" + jsonObject.toJSONString());
        certificationResult = jsonObject.toJSONString();
        certificationCallBack.onFinished(certificationResult);

    }
}
