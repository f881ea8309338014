/*
 * Runs mobile-number real-name verification. It validates name, ID card and phone, then sends them
 * RSA-encrypted and signed to the auth-mobile endpoint. On a verified success it exchanges the
 * returned code for an access token. DYRZManager.getAppTrust decides whether that exchange happens
 * here in authToken or in AuthorityActivity, which asks the user to confirm first. Every outcome
 * here ends in resultCallBack, which closes all registered activities and passes a DYRZResultBean
 * to the SDK's result listener. mProgressDlg is shown at the start of authMobile and dismissed on
 * each result path of both requests.
 */
package com.garlator.dyrz.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import okhttp3.Call;

import com.garlator.dyrz.DYRZResultBean;
import com.garlator.dyrz.DYRZSDK;
import com.garlator.dyrz.config.Config;
import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.model.DYRZManager;
import com.garlator.dyrz.utils.ActivityManager;
import com.garlator.dyrz.utils.MResource;
import com.garlator.dyrz.utils.SSLUtils;
import com.garlator.dyrz.utils.T;
import com.garlator.dyrz.utils.Utils;
import com.belvalin.hs.healthcloud.common.util.IdCardUtil;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AuthMobileActivity extends BaseActivity {

    private EditText mNameET;
    private EditText mIdET;
    private EditText mMobileET;
    /**
     * Created by authMobile and shared with the callbacks of both requests. It stays null until
     * the first submit, so authToken may only run after authMobile has shown it.
     */
    private ProgressDialog mProgressDlg = null;

    @Override
    protected void initializeViews() {
        showTitle("手机号认证");
        mNameET = (EditText) findViewById(MResource.getIdByName(this, "id", "auth_id_name_et"));
        mIdET = (EditText) findViewById(MResource.getIdByName(this, "id", "auth_id_id_et"));
        mMobileET = (EditText) findViewById(MResource.getIdByName(this, "id", "auth_id_mobile_et"));
    }

    @Override
    protected void initializeData() {
        ActivityManager.getInstance().putActivity(getLocalClassName(), this);
    }

    @Override
    protected void setContentView() {
        setContentView(MResource.getIdByName(this, "layout", "activity_dyrz_auth_mobile"));
    }

    /**
     * The empty checks come before the ID format check. For example, an invalid ID with an empty
     * mobile field reports the missing mobile number, not the bad ID.
     */
    public void onClick(View v) {
        hideKeyBoard();
        String name = mNameET.getText().toString();
        String id = mIdET.getText().toString();
        String mobile = mMobileET.getText().toString();
        if (name.length() == 0) {
            T.showShort(getApplicationContext(), "请输入真实姓名!");
        } else if (id.length() == 0) {
            T.showShort(getApplicationContext(), "请输入身份证号!");
        } else if (mobile.length() == 0) {
            T.showShort(getApplicationContext(), "请输入手机号!");
        } else if (!IdCardUtil.isValid(id)) {
            T.showShort(getApplicationContext(), "身份证号有误!");
        } else {
            authMobile(name, id, mobile);
        }
    }

    private void authMobile(final String name, final String idCard, final String mobile) {
        // Shown before any encoding or network work so that the outer catch and every callback
        // have a dialog to dismiss.
        mProgressDlg = ProgressDialog.show(this, "", "认证中...", true);
        try {
            // The fields and DYRZManager's transaction id are joined as a query string, and the
            // whole string is URL-encoded once. For example, name=A&id_card=B becomes
            // name%3DA%26id_card%3DB. This encoded string is both what gets encrypted and what
            // gets signed.
            String plainData = "name=" + name + "&id_card=" + idCard + "&mobile_num=" + mobile + "&transaction_id=" + DYRZManager.getInstance().getTransactionId();
            plainData = URLEncoder.encode(plainData, "UTF-8");
            String server_cert;
            // Debug builds use the test certificate and, below, the test server URL. The two
            // choices stay paired because the response signature is checked against this same
            // certificate.
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                server_cert = Constants.server_cert_t;
            } else {
                server_cert = Constants.server_cert;
            }
            // The payload is encrypted with the server certificate's public key and signed
            // separately with the app key, so the server can decrypt params and check the
            // signature over the same bytes. After URL-encoding the string is plain ASCII, so the
            // default charset used by getBytes does not change the bytes.
            byte[] encryptedData = SSLUtils.publicKeyEnc(server_cert, plainData.getBytes());
            String sign = Base64.encodeToString(SSLUtils.sign(plainData.getBytes(), DYRZSDK.getInstance().getAppKey()), Base64.DEFAULT);
            // Base64.DEFAULT output can contain line breaks and the characters + and /. Both the
            // signature and the ciphertext are therefore URL-encoded again when added as form
            // parameters.
            final String encryptedDataStr = Base64.encodeToString(encryptedData, Base64.DEFAULT);
            String server_url;
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                server_url = Config.server_url_t;
            } else {
                server_url = Config.server_url;
            }
            // Kept in a final local so the anonymous callback verifies the response against the
            // certificate chosen for this request.
            final String server_cert1 = server_cert;
            // form POST to the mobile auth endpoint, with custom timeouts
            com.garlator.dyrz.api.HttpUtils.getInstance()
                    .url(server_url + Config.server_version + Config.auth_mobile)
                    .addParams("app_id", DYRZSDK.getInstance().getAppID())
                    .addParams("charset", "UTF-8")
                    .addParams("channel", "app")
                    .addParams("sign", URLEncoder.encode(sign, "UTF-8"))
                    .addParams("sign_alg", "SHA256withRSA")
                    .addParams("params", URLEncoder.encode(encryptedDataStr, "UTF-8"))
                    .addParams("enc_alg", "RSA")
                    .build()
                    .connTimeout(120000L)
                    .writeTimeout(12000L)
                    .readTimeout(120000L)
                    .execute(new com.garlator.dyrz.api.HttpUtils.ResultCallback() {

                        // A network failure maps to code 3001 and ends the whole flow through
                        // resultCallBack.
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            mProgressDlg.dismiss();
                            resultCallBack("3001", "网络异常", "");
                        }

                        @Override
                        public void onResponse(String response, int i) {
                            // The body is URL-decoded and parsed as a JSON object, and its
                            // "encrypted" flag selects the branch. True means a signed, encrypted
                            // business payload; false means a plain error payload. Any parse,
                            // cast, decryption or missing-field exception drops to the catch and
                            // reports 3002.
                            try {
                                response = URLDecoder.decode(response, "UTF-8");
                                Object json = new JSONTokener(response).nextValue();
                                JSONObject result = (JSONObject) json;
                                Boolean encrypted = result.getBoolean("encrypted");
                                String biz_response;
                                if (encrypted) {
                                    biz_response = result.getString("biz_response");
                                    String biz_signature = result.getString("biz_response_sign");
                                    // The payload is decrypted with the app key, and the server
                                    // signature is checked over the decrypted bytes before they
                                    // are decoded or parsed. On a mismatch nothing from the
                                    // payload is used and 2002 is reported.
                                    byte[] bizData = SSLUtils.privateKeyDec(Base64.decode(biz_response, Base64.DEFAULT), DYRZSDK.getInstance().getAppKey());
                                    boolean verifyResult = SSLUtils.verifySign(server_cert1, Base64.decode(biz_signature, Base64.DEFAULT), bizData);
                                    if (!verifyResult) {
                                        mProgressDlg.dismiss();
                                        resultCallBack("2002", "验签错误", "");
                                    } else {
                                        // The decrypted bytes are read as UTF-8 and URL-decoded,
                                        // which undoes the encoding applied to requests.
                                        biz_response = new String(bizData, "UTF-8");
                                        biz_response = URLDecoder.decode(biz_response, "UTF-8");
                                        json = new JSONTokener(biz_response).nextValue();
                                        JSONObject jsonResult = (JSONObject) json;
                                        // verify must equal 1, and it is checked before success is
                                        // read. Any other value is turned into a message by
                                        // Utils.getVerifyErrInfo and reported as 2004. So a
                                        // payload with verify 0 and success true still fails.
                                        int verifyCode = jsonResult.getInt("verify");
                                        if (verifyCode != 1) {
                                            mProgressDlg.dismiss();
                                            String verifyErrInfo = Utils.getVerifyErrInfo(verifyCode);
                                            resultCallBack("2004", verifyErrInfo, "");
                                        } else {
                                            boolean success = jsonResult.getBoolean("success");
                                            if (!success) {
                                                mProgressDlg.dismiss();
                                                resultCallBack("2003", "实名认证处理失败", "");
                                            } else {
                                                // This code is what the token step exchanges, either
                                                // in authToken below or in AuthorityActivity.
                                                String code = jsonResult.getString("code");
                                                // When app trust is on, the dialog is dismissed and
                                                // AuthorityActivity receives the code with auth_type
                                                // 1 and api_auth false. With api_auth false, that
                                                // screen does not turn its back button into a
                                                // cancel, and it reports the final result itself.
                                                // Otherwise the exchange runs here, and the dialog
                                                // stays up until authToken's callbacks dismiss it.
                                                if (DYRZManager.getInstance().getAppTrust()) {
                                                    mProgressDlg.dismiss();
                                                    Intent intent = new Intent(AuthMobileActivity.this, AuthorityActivity.class);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("code", code);
                                                    bundle.putInt("auth_type", 1);
                                                    bundle.putBoolean("api_auth", false);
                                                    intent.putExtras(bundle);
                                                    startActivity(intent);
                                                } else {
                                                    authToken(code);
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // In an unencrypted response, biz_response holds a JSON
                                    // string. Its error_code and error_message are passed to the
                                    // caller unchanged, so the result code can be any server
                                    // value, not only this class's 2xxx/3xxx codes.
                                    mProgressDlg.dismiss();
                                    biz_response = result.getString("biz_response");
                                    json = new JSONTokener(biz_response).nextValue();
                                    JSONObject resultObj = (JSONObject) json;
                                    String error_code = resultObj.getString("error_code");
                                    String error_message = resultObj.getString("error_message");
                                    resultCallBack(error_code, error_message, "");
                                }
                            } catch (Exception e) {
                                mProgressDlg.dismiss();
                                resultCallBack("3002", "系统异常", "");
                            }
                        }
                    });
        } catch (Exception e) {
            // Failures before the request is sent, such as encoding, encryption or signing errors,
            // report 3002.
            mProgressDlg.dismiss();
            resultCallBack("3002", "系统异常", "");
        }
    }

    /**
     * Exchanges the verification code for an access token using the same format as authMobile. The
     * plaintext is "code=<code>", URL-encoded, encrypted to the server certificate and signed with
     * the app key. No explicit timeouts are set here, unlike the mobile request. This method is
     * only reached while mProgressDlg is showing.
     */
    private void authToken(String code) {
        try {
            String plainData = "code=" + code;
            plainData = URLEncoder.encode(plainData, "UTF-8");
            String server_cert;
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                server_cert = Constants.server_cert_t;
            } else {
                server_cert = Constants.server_cert;
            }
            byte[] encryptedData = SSLUtils.publicKeyEnc(server_cert, plainData.getBytes());
            String sign = Base64.encodeToString(SSLUtils.sign(plainData.getBytes(), DYRZSDK.getInstance().getAppKey()), Base64.DEFAULT);
            final String encryptedDataStr = Base64.encodeToString(encryptedData, Base64.DEFAULT);
            String server_url;
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                server_url = Config.server_url_t;
            } else {
                server_url = Config.server_url;
            }
            final String server_cert1 = server_cert;
            // form POST to the token endpoint
            com.garlator.dyrz.api.HttpUtils.getInstance()
                    .url(server_url + Config.server_version + Config.auth_token)
                    .addParams("app_id", DYRZSDK.getInstance().getAppID())
                    .addParams("charset", "UTF-8")
                    .addParams("channel", "app")
                    .addParams("sign", URLEncoder.encode(sign, "UTF-8"))
                    .addParams("sign_alg", "SHA256withRSA")
                    .addParams("params", URLEncoder.encode(encryptedDataStr, "UTF-8"))
                    .addParams("enc_alg", "RSA")
                    .build()
                    .execute(new com.garlator.dyrz.api.HttpUtils.ResultCallback() {

                        @Override
                        public void onError(Call call, Exception e, int i) {
                            mProgressDlg.dismiss();
                            resultCallBack("3001", "网络异常", "");
                        }

                        @Override
                        public void onResponse(String response, int i) {
                            try {
                                response = URLDecoder.decode(response, "UTF-8");
                                Object json = new JSONTokener(response).nextValue();
                                JSONObject result = (JSONObject) json;
                                Boolean encrypted = result.getBoolean("encrypted");
                                String biz_response;
                                if (encrypted) {
                                    biz_response = result.getString("biz_response");
                                    String biz_signature = result.getString("biz_response_sign");
                                    byte[] bizData = SSLUtils.privateKeyDec(Base64.decode(biz_response, Base64.DEFAULT), DYRZSDK.getInstance().getAppKey());
                                    boolean verifyResult = SSLUtils.verifySign(server_cert1, Base64.decode(biz_signature, Base64.DEFAULT), bizData);
                                    if (!verifyResult) {
                                        mProgressDlg.dismiss();
                                        resultCallBack("2002", "验签错误", "");
                                    } else {
                                        biz_response = new String(bizData, "UTF-8");
                                        biz_response = URLDecoder.decode(biz_response, "UTF-8");
                                        json = new JSONTokener(biz_response).nextValue();
                                        JSONObject jsonResult = (JSONObject) json;
                                        // This step has no verify field. success true yields
                                        // result code 0 with access_token as the token, and false
                                        // yields 2003.
                                        boolean success = jsonResult.getBoolean("success");
                                        if (!success) {
                                            mProgressDlg.dismiss();
                                            resultCallBack("2003", "实名认证处理失败", "");
                                        } else {
                                            mProgressDlg.dismiss();
                                            String access_token = jsonResult.getString("access_token");
                                            resultCallBack("0", "认证成功", access_token);
                                        }
                                    }
                                } else {
                                    mProgressDlg.dismiss();
                                    biz_response = result.getString("biz_response");
                                    json = new JSONTokener(biz_response).nextValue();
                                    JSONObject resultObj = (JSONObject) json;
                                    String error_code = resultObj.getString("error_code");
                                    String error_message = resultObj.getString("error_message");
                                    resultCallBack(error_code, error_message, "");
                                }
                            } catch (Exception e) {
                                mProgressDlg.dismiss();
                                resultCallBack("3002", "系统异常", "");
                            }
                        }
                    });
        } catch (Exception e) {
            mProgressDlg.dismiss();
            resultCallBack("3002", "系统异常", "");
        }
    }


    /**
     * Closes every activity registered in ActivityManager before notifying the listener, so the
     * SDK screens are gone when the host receives the result. auth_type is fixed at 1 for this
     * flow, and failures carry an empty token.
     */
    private void resultCallBack(String code, String msg, String token) {
        ActivityManager.getInstance().closeAllActivity();
        DYRZResultBean dyrzResultBean = new DYRZResultBean();
        dyrzResultBean.setCode(code);
        dyrzResultBean.setMsg(msg);
        dyrzResultBean.setAuthType(1);
        dyrzResultBean.setToken(token);
        DYRZManager.getInstance().getDyrzResult().dyrzResultCallBack(dyrzResultBean);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the entry only when finishing keeps it registered while AuthorityActivity sits
        // on top, so closeAllActivity can still close this screen.
        if (isFinishing())
            ActivityManager.getInstance().closeActivity(getLocalClassName());
    }
}
