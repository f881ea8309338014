/*
 * Runs identity authentication through Alipay in three legs and reports each outcome to the result
 * listener held by DYRZManager. authAlipay(Activity) signs a sorted authorization string and hands
 * it to the Alipay AuthTask on a worker thread. The result comes back through mHandler, which on
 * success passes the auth code to a private authAlipay overload. That overload and authToken wrap
 * their parameters in the same envelope (encrypt with the server certificate, sign with the app
 * key, Base64 and URL-encode) and unwrap replies in reverse. The first server reply either opens
 * AuthorityActivity or, for an untrusted app, leads to authToken, whose reply carries the access
 * token.
 */
package com.garlator.dyrz.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import okhttp3.Call;

import com.alipay.sdk.app.AuthTask;
import com.garlator.dyrz.DYRZResultBean;
import com.garlator.dyrz.DYRZSDK;
import com.garlator.dyrz.config.Config;
import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.model.DYRZManager;
import com.garlator.dyrz.ui.AuthorityActivity;
import com.garlator.dyrz.utils.AuthResult;
import com.garlator.dyrz.utils.SSLUtils;
import com.garlator.dyrz.utils.Utils;
import com.garlator.dyrz.api.HttpUtils;
import com.garlator.dyrz.api.HttpUtils.ResultCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AuthAlipay {

    /**
     * Set by the public entry point and used later, from the worker thread and the callbacks, to
     * build the AuthTask and start AuthorityActivity; a second call before the first finishes
     * overwrites it for both flows.
     */
    private Activity mActivity;

    /**
     * Returns at once; the outcome arrives only later, through resultCallBack or by opening
     * AuthorityActivity.
     */
    public void authAlipay(Activity mActivity) {
        this.mActivity = mActivity;
        alipay();
    }

    private void alipay() {
        try {
            // 构造AuthInfo对象
            Map<String, String> map = buildAuthInfoMap(Constants.ALIPAY_PID, Constants.ALIPAY_APPID, "yx_test_1234");
            // info中的key对value进行urlencode并用&拼接
            String info = getAuthInfo(map);
            // 对原始值进行签名得到sign参数
            String sign = getSign(map, SSLUtils.des3decode("com.garlator.dyrz", Constants.RSA_PRIVATE2));
            // info keeps URL-encoded values, while the signature was computed over the unencoded
            // pairs; getSign already returns the "sign=..." pair, so joining with & gives the full
            // string passed to AuthTask.
            final String authInfo = info + "&" + sign;
            // AuthTask.auth returns its result synchronously, so it runs on its own thread rather
            // than on the caller's.
            Runnable authRunnable = new Runnable() {
                @Override
                public void run() {
                    // 构造AuthTask 对象
                    AuthTask authTask = new AuthTask(mActivity);
                    // 调用授权接口，获取授权结果
                    String result = authTask.auth(authInfo, true);
                    // The raw result string goes to mHandler with what=1, the only case
                    // handleMessage acts on, so parsing and callbacks run on the handler's thread.
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };
            // 异步调用
            Thread authThread = new Thread(authRunnable);
            authThread.start();
        } catch (Exception e) {
            // Any failure while building or signing, including decoding the key, is reported as
            // 3002, and no AuthTask is started.
            resultCallBack("3002", "\u7cfb\u7edf\u5f02\u5e38", "");
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * constructs AuthAlipay; that thread must have one, such as the main thread, or construction
     * throws.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // Success needs both status 9000 and result code 200.
                    AuthResult authResult = new AuthResult((String) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();
                    // resultStatus 为“9000”且result_code 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        // 获取授权码
                        String authCode = authResult.getAuthCode();
                        //调用API认证
                        authAlipay(authCode);
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能失败
                        if (TextUtils.equals(resultStatus, "4000")) {// 4000：提示确认支付宝是否安装
                            // Status checks come before result-code checks, so a 6001 status wins
                            // over any result code.
                            resultCallBack("2000", "\u8bf7\u786e\u8ba4\u652f\u4ed8\u5b9d\u662f\u5426\u5b89\u88c5", "");
                        } else if (TextUtils.equals(resultStatus, "6001")) {// 6001 用户取消
                            resultCallBack("2001", "\u7528\u6237\u4e2d\u9014\u53d6\u6d88", "");
                        } else if (TextUtils.equals(resultStatus, "6002")) {// 6002 网络连接出错
                            resultCallBack("2001", "\u7f51\u7edc\u8fde\u63a5\u51fa\u9519", "");
                        } else if (TextUtils.equals(authResult.getResultCode(), "1005")) {// 1005 账户已冻结
                            resultCallBack("2001", "\u8d26\u6237\u5df2\u51bb\u7ed3\uff0c\u5982\u6709\u7591\u95ee\uff0c\u8bf7\u8054\u7cfb\u652f\u4ed8\u5b9d\u6280\u672f\u652f\u6301", "");
                        } else if (TextUtils.equals(authResult.getResultCode(), "202")) {// 202 系统异常
                            resultCallBack("2001", "\u7cfb\u7edf\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\u6216\u8054\u7cfb\u652f\u4ed8\u5b9d\u6280\u672f\u652f\u6301", "");
                        } else {//其他情况
                            // For example, status 9000 with result code 1005 passes the three
                            // status checks and reaches the 1005 branch, while 9000 with an
                            // unlisted code ends here with 2001 and "9000" as the message.
                            resultCallBack("2001", resultStatus, "");
                        }
                    }
                    break;
                }
            }
        }
    };


    /**
     * Second leg: sends the Alipay auth code and the transaction id from DYRZManager to the
     * auth_alipay endpoint. The whole query string is URL-encoded before encryption, so "code=ab"
     * becomes "code%3Dab" and the server decrypts an encoded string.
     */
    private void authAlipay(String authCode) {
        try {
            // 待加密数据
            String params = "code=" + authCode + "&biz_type=token&transaction_id=" + DYRZManager.getInstance().getTransactionId() + "&client_type=android";
            params = URLEncoder.encode(params, "UTF-8");
            String build_server_cert = Constants.server_cert_t;
            // Only BUILD_DEBUG uses the test certificate and, below, the test server; any other
            // build value selects the production pair, and the chosen certificate is also used to
            // check the reply.
            if (DYRZManager.getInstance().getBuild() != DYRZSDK.BUILD_DEBUG) {
                build_server_cert = Constants.server_cert;
            }
            //加密
            byte[] encParams = SSLUtils.publicKeyEnc(build_server_cert, params.getBytes());
            //签名
            byte[] signParams = SSLUtils.sign(params.getBytes(), DYRZSDK.getInstance().getAppKey());
            String sign = Base64.encodeToString(signParams, Base64.DEFAULT);
            params = Base64.encodeToString(encParams, Base64.DEFAULT);
            //查询参数，包括encParams和signParams
            String appID = DYRZSDK.getInstance().getAppID();
            String charset = "UTF-8";
            String channel = "app";
            // Base64.DEFAULT output can contain line breaks and +, / and =, so both sign and
            // params are URL-encoded again before they go into the request.
            sign = URLEncoder.encode(sign, "UTF-8");
            String sign_alg = "SHA256withRSA";
            params = URLEncoder.encode(params, "UTF-8");
            String enc_alg = "RSA";
            // DYRZ_URL
            String load_url = Config.server_url_t;
            if (DYRZManager.getInstance().getBuild() != DYRZSDK.BUILD_DEBUG) {
                load_url = Config.server_url;
            }
            // Copied to a final local so the anonymous callback can verify the reply with the
            // certificate chosen for this request.
            final String build_server_cert_callback = build_server_cert;
            // Connect, read and write timeouts are each 120 * 1000 = 120000 ms here, while
            // authToken leaves them at HttpUtils defaults.
            HttpUtils.getInstance()
                    .url(load_url + Config.server_version + Config.auth_alipay)
                    .addParams("app_id", appID)
                    .addParams("charset", charset)
                    .addParams("channel", channel)
                    .addParams("sign", sign)
                    .addParams("sign_alg", sign_alg)
                    .addParams("params", params)
                    .addParams("enc_alg", enc_alg)
                    .build()
                    .connTimeout(120 * 1000)
                    .readTimeout(120 * 1000)
                    .writeTimeout(120 * 1000)
                    .execute(new ResultCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Transport failures map to 3001; any parse, decryption or missing-key
                            // failure in onResponse maps to 3002 through its catch.
                            resultCallBack("3001", "\u7f51\u7edc\u5f02\u5e38", "");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                // The body is URL-decoded before JSON parsing; the decrypted
                                // payload is URL-decoded a second time below, matching how
                                // requests are encoded.
                                response = URLDecoder.decode(response, "UTF-8");
                                JSONObject jsonObject = (JSONObject) new JSONTokener(response).nextValue();
                                // When encrypted is true, biz_response is decrypted with the app
                                // key and carries a signature; when false, biz_response holds a
                                // plain JSON error with error_code and error_message.
                                boolean isEnc = jsonObject.getBoolean("encrypted");
                                if (isEnc) {//加密数据
                                    String biz_response = jsonObject.getString("biz_response");
                                    String biz_response_sign = jsonObject.getString("biz_response_sign");
                                    byte[] dec_bytes = SSLUtils.privateKeyDec(Base64.decode(biz_response, Base64.DEFAULT), DYRZSDK.getInstance().getAppKey());
                                    // The signature is checked against the decrypted bytes, not
                                    // the ciphertext, using the same certificate that encrypted
                                    // the request.
                                    boolean verifySign = SSLUtils.verifySign(build_server_cert_callback, Base64.decode(biz_response_sign, Base64.DEFAULT), dec_bytes);
                                    if (verifySign) {//验签通过
                                        String dec_data = URLDecoder.decode(new String(dec_bytes, "UTF-8"), "UTF-8");
                                        JSONObject dec_data_obj = (JSONObject) new JSONTokener(dec_data).nextValue();
                                        // verify 1 means the check passed; any other value is
                                        // turned into a message by Utils.getVerifyErrInfo and
                                        // reported as 2004.
                                        int verify = dec_data_obj.getInt("verify");
                                        if (verify == 1) {//签名通过
                                            boolean success = dec_data_obj.getBoolean("success");
                                            if (success) {//服务处理成功，获取code
                                                String code = dec_data_obj.getString("code");
                                                // Trusted apps hand the code to AuthorityActivity
                                                // with auth_type 4 and api_auth set, and this class
                                                // reports nothing further; untrusted apps exchange
                                                // the code for a token at once.
                                                if (DYRZManager.getInstance().getAppTrust()) {//应用可信
                                                    Intent intent = new Intent(mActivity, AuthorityActivity.class);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("code", code);
                                                    bundle.putInt("auth_type", 4);
                                                    bundle.putBoolean("api_auth", true);
                                                    intent.putExtras(bundle);
                                                    mActivity.startActivity(intent);//跳转到授权页面
                                                } else {
                                                    authToken(code);//应用不可信
                                                }
                                            } else {//处理失败
                                                resultCallBack("2003", "\u5b9e\u540d\u8ba4\u8bc1\u5904\u7406\u5931\u8d25", "");
                                            }
                                        } else {
                                            String info = Utils.getVerifyErrInfo(verify);
                                            resultCallBack("2004", info, "");
                                        }
                                    } else {//验签验证失败，安全性错误
                                        resultCallBack("2002", "\u9a8c\u7b7e\u9519\u8bef", "");
                                    }

                                } else {//产生异常
                                    String biz_response = jsonObject.getString("biz_response");
                                    JSONObject biz_response_obj = (JSONObject) new JSONTokener(biz_response).nextValue();
                                    String error_code = biz_response_obj.getString("error_code");
                                    String error_message = biz_response_obj.getString("error_message");
                                    // The server's error code and message pass through unchanged,
                                    // so codes outside this class's own set can reach the
                                    // listener.
                                    resultCallBack(error_code, error_message, "");
                                }
                            } catch (Exception e) {
                                resultCallBack("3002", "\u7cfb\u7edf\u5f02\u5e38", "");
                            }
                        }
                    });

        } catch (Exception e) {
            resultCallBack("3002", "\u7cfb\u7edf\u5f02\u5e38", "");
        }

    }

    /**
     * Third leg, reached only for untrusted apps: exchanges the code from auth_alipay for an
     * access token, using the same envelope with "code=..." as the only parameter.
     */
    private void authToken(String code) {
        try {
            // 待加密数据
            String params = "code=" + code;
            params = URLEncoder.encode(params, "UTF-8");
            String build_server_cert = Constants.server_cert_t;
            if (DYRZManager.getInstance().getBuild() != DYRZSDK.BUILD_DEBUG) {
                build_server_cert = Constants.server_cert;
            }
            //加密
            byte[] encParams = SSLUtils.publicKeyEnc(build_server_cert, params.getBytes());
            //签名
            byte[] signParams = SSLUtils.sign(params.getBytes(), DYRZSDK.getInstance().getAppKey());
            String sign = Base64.encodeToString(signParams, Base64.DEFAULT);
            params = Base64.encodeToString(encParams, Base64.DEFAULT);
            //查询参数，包括encParams和signParams
            String appID = DYRZSDK.getInstance().getAppID();
            String charset = "UTF-8";
            String channel = "app";
            sign = URLEncoder.encode(sign, "UTF-8");
            String sign_alg = "SHA256withRSA";
            params = URLEncoder.encode(params, "UTF-8");
            String enc_alg = "RSA";
            // DYRZ_URL
            String load_url = Config.server_url_t;
            if (DYRZManager.getInstance().getBuild() != DYRZSDK.BUILD_DEBUG) {
                load_url = Config.server_url;
            }
            final String build_server_cert_callback = build_server_cert;
            HttpUtils.getInstance()
                    .url(load_url + Config.server_version + Config.auth_token)
                    .addParams("app_id", appID)
                    .addParams("charset", charset)
                    .addParams("channel", channel)
                    .addParams("sign", sign)
                    .addParams("sign_alg", sign_alg)
                    .addParams("params", params)
                    .addParams("enc_alg", enc_alg)
                    .build()
                    .execute(new ResultCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            resultCallBack("3001", "\u7f51\u7edc\u5f02\u5e38", "");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                response = URLDecoder.decode(response, "UTF-8");
                                JSONObject jsonObject = (JSONObject) new JSONTokener(response).nextValue();
                                boolean isEnc = jsonObject.getBoolean("encrypted");
                                if (isEnc) {//加密数据
                                    String biz_response = jsonObject.getString("biz_response");
                                    String biz_response_sign = jsonObject.getString("biz_response_sign");
                                    byte[] dec_bytes = SSLUtils.privateKeyDec(Base64.decode(biz_response, Base64.DEFAULT), DYRZSDK.getInstance().getAppKey());
                                    boolean verifySign = SSLUtils.verifySign(build_server_cert_callback, Base64.decode(biz_response_sign, Base64.DEFAULT), dec_bytes);
                                    if (verifySign) {//验签通过
                                        String dec_data = URLDecoder.decode(new String(dec_bytes, "UTF-8"), "UTF-8");
                                        JSONObject dec_data_obj = (JSONObject) new JSONTokener(dec_data).nextValue();
                                        // Unlike the first reply, this one has no verify field, so
                                        // success alone decides; the token is delivered with code
                                        // 0, the only success code this class reports.
                                        boolean success = dec_data_obj.getBoolean("success");
                                        if (success) {//服务处理成功，获取access_token
                                            String access_token = dec_data_obj.getString("access_token");
                                            resultCallBack("0", "\u8ba4\u8bc1\u6210\u529f", access_token);
                                        } else {//处理失败
                                            resultCallBack("2003", "\u5b9e\u540d\u8ba4\u8bc1\u5904\u7406\u5931\u8d25", "");
                                        }
                                    } else {//验签验证失败，安全性错误
                                        resultCallBack("2002", "\u9a8c\u7b7e\u9519\u8bef", "");
                                    }

                                } else {//产生异常
                                    String biz_response = jsonObject.getString("biz_response");
                                    JSONObject biz_response_obj = (JSONObject) new JSONTokener(biz_response).nextValue();
                                    String error_code = biz_response_obj.getString("error_code");
                                    String error_message = biz_response_obj.getString("error_message");
                                    resultCallBack(error_code, error_message, "");
                                }
                            } catch (Exception e) {
                                resultCallBack("3002", "\u7cfb\u7edf\u5f02\u5e38", "");
                            }
                        }
                    });

        } catch (Exception e) {
            resultCallBack("3002", "\u7cfb\u7edf\u5f02\u5e38", "");
        }

    }

    /**
     * 构造authInfo 的map对象
     *
     * @param pid      签约的支付宝账号对应的支付宝唯一用户号
     * @param appId    签约的支付宝应用的APPID
     * @param targetId 商户标识
     */
    private Map<String, String> buildAuthInfoMap(String pid, String appId, String targetId) {
        // The map always holds eleven entries, so the sort-and-join helpers never see an empty key
        // set.
        Map<String, String> keyValues = new HashMap<String, String>();
        keyValues.put("apiname", "com.alipay.account.auth");
        keyValues.put("method", "alipay.open.auth.sdk.code.get");
        // 商户签约拿到的app_id
        keyValues.put("app_id", appId);
        keyValues.put("app_name", "mc");
        keyValues.put("biz_type", "openservice");
        // 商户签约拿到的pid
        keyValues.put("pid", pid);
        keyValues.put("product_id", "APP_FAST_LOGIN");
        keyValues.put("scope", "kuaijie");
        keyValues.put("target_id", targetId);
        keyValues.put("auth_type", "AUTHACCOUNT");
        // 签名类型
        keyValues.put("sign_type", "RSA2");
        return keyValues;
    }

    /**
     * 构造authInfo 信息
     *
     * @param authInfoMap
     */
    private String getAuthInfo(Map<String, String> authInfoMap) {
        // Keys are sorted in String order, so the output does not depend on HashMap order; for
        // example, apiname sorts before app_id because 'i' < 'p' at the third character. The last
        // pair is appended outside the loop so no trailing & appears; an empty map would throw at
        // keys.get(-1).
        StringBuilder sb = new StringBuilder();
        List<String> keys = new ArrayList<String>(authInfoMap.keySet());
        Collections.sort(keys);
        int size = keys.size();
        for (int i = 0; i < size - 1; i++) {
            String key = keys.get(i);
            String value = authInfoMap.get(key);
            sb.append(getPair(key, value, true));
            sb.append("&");
        }

        String tailKey = keys.get(size - 1);
        String tailValue = authInfoMap.get(tailKey);
        sb.append(getPair(tailKey, tailValue, true));

        return sb.toString();
    }

    /**
     * 拼装键值对
     *
     * @param key
     * @param value
     * @param needEncode 是否对value进行urlencode
     */
    private String getPair(String key, String value, boolean needEncode) {
        StringBuilder sb = new StringBuilder();
        sb.append(key);
        sb.append("=");

        // Every Java platform must support UTF-8, so the fallback to the raw value does not occur
        // in practice.
        if (needEncode) {
            try {
                // URLEncoder uses form encoding: a space becomes +, and = and & become %3D and
                // %26, so a value cannot break the key=value&... structure.
                sb.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                sb.append(value);
            }
        } else {
            sb.append(value);
        }
        return sb.toString();
    }

    /**
     * 按照authInfo 的key=value 形式用 & 拼接，通过RSA 签名拿到sign，并对sign进行urlencode。
     *
     * @param authInfoMap key-value形式的authInfo
     * @param pKeyPEM     签名私钥
     */
    private String getSign(Map<String, String> authInfoMap, String pKeyPEM) {
        // Builds the same sorted string as getAuthInfo but with unencoded values, because the
        // signature covers raw values; the two strings differ only where a value contains
        // characters that URLEncoder changes.
        StringBuilder sb = new StringBuilder();
        List<String> keys = new ArrayList<String>(authInfoMap.keySet());
        Collections.sort(keys);
        int size = keys.size();
        for (int i = 0; i < size - 1; i++) {
            String key = keys.get(i);
            String value = authInfoMap.get(key);
            sb.append(getPair(key, value, false));
            sb.append("&");
        }

        String tailKey = keys.get(size - 1);
        String tailValue = authInfoMap.get(tailKey);
        sb.append(getPair(tailKey, tailValue, false));

        //签名
        String signStr = sb.toString();
        String signature = SSLUtils.sign(signStr, pKeyPEM, true);
        String encodedSignature = "";
        try {
            // The Base64 signature can contain +, / and =, which become %2B, %2F and %3D; if
            // encoding failed, the result would be a bare "sign=".
            encodedSignature = URLEncoder.encode(signature, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return "sign=" + encodedSignature;
    }


    /**
     * Every report, success or failure, uses auth type 4 and goes to DYRZManager's result
     * listener; accessToken is empty except on success, where the code is 0.
     */
    private void resultCallBack(String resultCode, String msg, String accessToken) {
        DYRZResultBean bean = new DYRZResultBean();
        bean.setCode(resultCode);
        bean.setMsg(msg);
        bean.setAuthType(4);
        bean.setToken(accessToken);
        DYRZManager.getInstance().getDyrzResult().dyrzResultCallBack(bean);
    }

}
