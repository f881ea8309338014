/*
 * Runs a two-step identity check against a remote service. The public authMobile stores a Context
 * and sends the name, ID card number, phone and the manager's transaction id. A successful reply
 * yields a code: if the app is trusted, the code opens AuthorityActivity; otherwise authToken
 * exchanges it for an access token. Both requests URL-encode the parameter string, encrypt it with
 * the server certificate, sign it with the app key, Base64-encode both results and URL-encode them
 * again as form params. Replies are decrypted with the app key and checked against the same
 * certificate, and every reported outcome goes through resultCallBack to the DYRZResult held by
 * DYRZManager.
 */
package com.garlator.dyrz.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import okhttp3.Call;

import com.garlator.dyrz.DYRZResultBean;
import com.garlator.dyrz.DYRZSDK;
import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.model.DYRZManager;
import com.garlator.dyrz.ui.AuthorityActivity;
import com.garlator.dyrz.utils.SSLUtils;
import com.garlator.dyrz.utils.Utils;
import com.garlator.dyrz.api.HttpUtils;
import com.garlator.dyrz.api.HttpUtils.ResultCallback;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AuthMobile {
    /**
     * Set only by the public authMobile and read later by the trusted path when it starts
     * AuthorityActivity, so the private methods rely on that entry point having run first.
     */
    private Context mContext;

    /**
     * Builds and sends the first request asynchronously; each path ends in resultCallBack, in
     * starting AuthorityActivity, or in chaining to authToken.
     */
    private void authMobile(String name, String idcard, String phone, String transactionId) {
        try {
            // The whole query string is encoded as one value, so separators become escapes too:
            // name=A&id_card=B becomes name%3DA%26id_card%3DB before it is encrypted and signed.
            String lParams = URLEncoder.encode("name=" + name + "&id_card=" + idcard + "&mobile_num=" + phone
                    + "&transaction_id=" + transactionId, "UTF-8");
            String certStr;
            // A debug build selects the test certificate and any other build value the production
            // one; the same certificate later verifies the reply signature.
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                certStr = Constants.server_cert_t;
            } else {
                certStr = Constants.server_cert;
            }
            // Encryption and signing both work on the same encoded bytes, so the server can
            // decrypt params and check sign against that plaintext.
            byte[] newParamBytes = SSLUtils.publicKeyEnc(certStr, lParams.getBytes());
            //生成签名
            byte[] signByte = SSLUtils.sign(lParams.getBytes(), DYRZSDK.getInstance().getAppKey());
            // Base64.DEFAULT output can contain '+', '/', '=' and line breaks, which is why both
            // strings are URL-encoded again when added as params.
            String signStr = Base64.encodeToString(signByte, Base64.DEFAULT);
            String newParamStr = Base64.encodeToString(newParamBytes, Base64.DEFAULT);
            String urlStr;
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                urlStr = com.garlator.dyrz.config.Config.server_url_t;
            } else {
                urlStr = com.garlator.dyrz.config.Config.server_url;
            }
            // Final copy read by the anonymous callback, so the reply is verified with the
            // certificate this request was encrypted for.
            final String certStr_final = certStr;
            // The path is the build-specific base URL plus server_version plus auth_mobile;
            // connect and read limits are 120000 and write 12000 for this request only, while
            // authToken keeps the HttpUtils defaults.
            HttpUtils.getInstance()
                    .url(urlStr + com.garlator.dyrz.config.Config.server_version + com.garlator.dyrz.config.Config.auth_mobile)
                    .addParams("app_id", DYRZSDK.getInstance().getAppID())
                    .addParams("charset", "UTF-8")
                    .addParams("channel", "app")
                    .addParams("sign", URLEncoder.encode(signStr, "UTF-8"))
                    .addParams("sign_alg", "SHA256withRSA")
                    .addParams("params", URLEncoder.encode(newParamStr, "UTF-8"))
                    .addParams("enc_alg", "RSA")
                    .build()
                    .connTimeout(120000)
                    .writeTimeout(12000)
                    .readTimeout(120000)
                    .execute(new ResultCallback() {
                        @Override
                        public void onError(Call request, Exception e, int Id) {
                            // Transport failures map to code 3001 with an empty token.
                            resultCallBack("3001", "网络异常", "");
                        }

                        @Override
                        public void onResponse(String result, int Id) {
                            try {
                                // The body arrives URL-encoded and is decoded before parsing; a
                                // body that is not a JSON object makes the cast throw and ends in
                                // the outer catch as 3002.
                                String response = URLDecoder.decode(result, "UTF-8");
                                JSONObject jsonObject = (JSONObject) new JSONTokener(response).nextValue();
                                // The encrypted flag picks the branch: true means biz_response is
                                // an encrypted, signed payload; false means it is a plain JSON
                                // string carrying an error.
                                boolean encrypted = jsonObject.getBoolean("encrypted");
                                if (encrypted) {
                                    try {
                                        String enBizResponse = jsonObject.getString("biz_response");
                                        String bizResponseSign = jsonObject.getString("biz_response_sign");
                                        byte[] bizResponseBytes = Base64.decode(enBizResponse, Base64.DEFAULT);
                                        // Decrypted with the app key, the counterpart of
                                        // encrypting the request with the server certificate.
                                        byte[] deResult = SSLUtils.privateKeyDec(bizResponseBytes, DYRZSDK.getInstance().getAppKey());
                                        byte[] bizResponseSignBytes = Base64.decode(bizResponseSign, Base64.DEFAULT);
                                        // The signature covers the decrypted bytes, not the Base64
                                        // text; a mismatch reports 2002 and stops before any field
                                        // is read.
                                        if (!SSLUtils.verifySign(certStr_final, bizResponseSignBytes, deResult)) {
                                            resultCallBack("2002", "验签错误", "");
                                            return;
                                        }

                                        // The decrypted text is itself URL-encoded, so it is
                                        // decoded a second time before parsing.
                                        response = URLDecoder.decode(new String(deResult, "UTF-8"), "UTF-8");
                                        jsonObject = (JSONObject) new JSONTokener(response).nextValue();
                                        int verify = jsonObject.getInt("verify");
                                        // Only verify equal to 1 continues; any other value is
                                        // turned into a message by Utils.getVerifyErrInfo and
                                        // reported as 2004.
                                        if (verify == 1) {
                                            boolean success = jsonObject.getBoolean("success");
                                            // verify 1 with success false reports 2003.
                                            if (success) {
                                                String code = jsonObject.getString("code");
                                                // With appTrust set, the code goes to
                                                // AuthorityActivity with auth_type 1 and api_auth
                                                // true and no result is reported here; otherwise a
                                                // second request exchanges the code for a token.
                                                if (DYRZManager.getInstance().getAppTrust()) {
                                                    Intent intent = new Intent(mContext, AuthorityActivity.class);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("code", code);
                                                    bundle.putInt("auth_type", 1);
                                                    bundle.putBoolean("api_auth", true);
                                                    intent.putExtras(bundle);
                                                    mContext.startActivity(intent);
                                                } else {
                                                    authToken(code);
                                                }
                                            } else {
                                                resultCallBack("2003", "实名认证处理失败", "");
                                            }
                                        } else {
                                            String errMsg = Utils.getVerifyErrInfo(verify);
                                            resultCallBack("2004", errMsg, "");
                                        }
                                    } catch (Exception e) {
                                        // Any failure while decoding, decrypting, verifying or
                                        // reading the inner payload reports 3002.
                                        resultCallBack("3002", "系统异常", "");
                                    }
                                } else {
                                    // Unencrypted replies pass the server's error_code and
                                    // error_message through unchanged.
                                    String bizResponse = jsonObject.getString("biz_response");
                                    jsonObject = (JSONObject) new JSONTokener(bizResponse).nextValue();
                                    String error_code = jsonObject.getString("error_code");
                                    String error_message = jsonObject.getString("error_message");
                                    resultCallBack(error_code, error_message, "");
                                }
                            } catch (Exception e) {
                                resultCallBack("3002", "系统异常", "");
                            }
                        }
                    });
        } catch (Exception e) {
            // Failures while preparing the request, such as in encryption, signing or URL
            // encoding, also report 3002.
            resultCallBack("3002", "系统异常", "");
        }
    }

    /**
     * Second step, using the same encryption, signing and reply checks as the first but with the
     * auth_token path and default timeouts; for example, code abc is encrypted and signed as
     * code%3Dabc.
     */
    private void authToken(String code) {
        try {
            String lParams = URLEncoder.encode("code=" + code, "UTF-8");
            String certStr;
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                certStr = Constants.server_cert_t;
            } else {
                certStr = Constants.server_cert;
            }
            byte[] newParamBytes = SSLUtils.publicKeyEnc(certStr, lParams.getBytes());
            //生成签名
            byte[] signByte = SSLUtils.sign(lParams.getBytes(), DYRZSDK.getInstance().getAppKey());
            String signStr = Base64.encodeToString(signByte, Base64.DEFAULT);
            String newParamStr = Base64.encodeToString(newParamBytes, Base64.DEFAULT);
            String urlStr;
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                urlStr = com.garlator.dyrz.config.Config.server_url_t;
            } else {
                urlStr = com.garlator.dyrz.config.Config.server_url;
            }
            final String certStr_final = certStr;
            HttpUtils.getInstance()
                    .url(urlStr + com.garlator.dyrz.config.Config.server_version + com.garlator.dyrz.config.Config.auth_token)
                    .addParams("app_id", DYRZSDK.getInstance().getAppID())
                    .addParams("charset", "UTF-8")
                    .addParams("channel", "app")
                    .addParams("sign", URLEncoder.encode(signStr, "UTF-8"))
                    .addParams("sign_alg", "SHA256withRSA")
                    .addParams("params", URLEncoder.encode(newParamStr, "UTF-8"))
                    .addParams("enc_alg", "RSA")
                    .build()
                    .execute(new ResultCallback() {
                        @Override
                        public void onError(Call request, Exception e, int Id) {
                            resultCallBack("3001", "网络异常", "");
                        }

                        @Override
                        public void onResponse(String result, int Id) {
                            try {
                                String response = URLDecoder.decode(result, "UTF-8");
                                JSONObject jsonObject = (JSONObject) new JSONTokener(response).nextValue();
                                boolean encrypted = jsonObject.getBoolean("encrypted");
                                if (encrypted) {
                                    try {
                                        String enBizResponse = jsonObject.getString("biz_response");
                                        String bizResponseSign = jsonObject.getString("biz_response_sign");
                                        byte[] bizResponseBytes = Base64.decode(enBizResponse, Base64.DEFAULT);
                                        byte[] deResult = SSLUtils.privateKeyDec(bizResponseBytes, DYRZSDK.getInstance().getAppKey());
                                        byte[] bizResponseSignBytes = Base64.decode(bizResponseSign, Base64.DEFAULT);
                                        if (!SSLUtils.verifySign(certStr_final, bizResponseSignBytes, deResult)) {
                                            resultCallBack("2002", "验签错误", "");
                                            return;
                                        }
                                        // URL-decoded again after decryption, as in the first
                                        // step.
                                        response = URLDecoder.decode(new String(deResult, "UTF-8"), "UTF-8");

                                        jsonObject = (JSONObject) new JSONTokener(response).nextValue();
                                        // Unlike the first step there is no verify field: success
                                        // true reports code 0 with access_token, and false reports
                                        // 2003.
                                        boolean success = jsonObject.getBoolean("success");
                                        if (success) {
                                            String token = jsonObject.getString("access_token");
                                            resultCallBack("0", "认证成功", token);
                                        } else {
                                            resultCallBack("2003", "实名认证处理失败", "");
                                        }
                                    } catch (Exception e) {
                                        resultCallBack("3002", "系统异常", "");
                                    }
                                } else {
                                    // Same plain error pass-through as the first step.
                                    String bizResponse = jsonObject.getString("biz_response");
                                    jsonObject = (JSONObject) new JSONTokener(bizResponse).nextValue();
                                    String error_code = jsonObject.getString("error_code");
                                    String error_message = jsonObject.getString("error_message");
                                    resultCallBack(error_code, error_message, "");
                                }
                            } catch (Exception e) {
                                resultCallBack("3002", "系统异常", "");
                            }
                        }
                    });
        } catch (Exception e) {
            resultCallBack("3002", "系统异常", "");
        }
    }

    /**
     * Wraps an outcome in a DYRZResultBean with authType fixed at 1; failures pass an empty token
     * and only the token exchange passes a real one. setDyrzResult must have been called
     * beforehand, since the listener is fetched here.
     */
    private void resultCallBack(String code, String msg, String token) {
        DYRZResultBean dyrzResultBean = new DYRZResultBean();
        dyrzResultBean.setCode(code);
        dyrzResultBean.setMsg(msg);
        dyrzResultBean.setAuthType(1);
        dyrzResultBean.setToken(token);

        DYRZManager.getInstance().getDyrzResult().dyrzResultCallBack(dyrzResultBean);
    }

    /**
     * 手机号认证API方式
     */
    public void authMobile(Context context, String name, String idcard, String phone) {
        // Kept for the asynchronous trusted path; a new call replaces any earlier Context.
        mContext = context;
        // The transaction id comes from DYRZManager and must be set there first, because a null id
        // is concatenated into the request as the text null.
        authMobile(name, idcard, phone, DYRZManager.getInstance().getTransactionId());
    }
}
