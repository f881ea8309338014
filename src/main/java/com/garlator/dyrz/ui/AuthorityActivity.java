/*
 * Confirmation screen that takes a code from its intent extras. When the user taps the authorise
 * button, it exchanges the code for an access token using the same encrypted, signed form post and
 * response checks as the mobile flow. Callers must supply extras with "code", "auth_type" and
 * "api_auth", because getExtras() is read directly. Every outcome goes through resultCallBack,
 * which closes all registered activities and reports the auth_type that was passed in. No progress
 * dialog is involved here.
 */
package com.garlator.dyrz.ui;

import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import okhttp3.Call;

import com.garlator.dyrz.DYRZResultBean;
import com.garlator.dyrz.DYRZSDK;
import com.garlator.dyrz.config.Config;
import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.model.DYRZManager;
import com.garlator.dyrz.utils.ActivityManager;
import com.garlator.dyrz.utils.MResource;
import com.garlator.dyrz.utils.SSLUtils;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AuthorityActivity extends BaseActivity {


    private ImageView mLogoIV;

    @Override
    protected void initializeViews() {
        mLogoIV = (ImageView) findViewById(MResource.getIdByName(this, "id", "auth_app_logo_iv"));
        showTitle("认证授权");
        // api_auth true makes the back button visible and turns a tap into a cancel result with
        // code 1. When AuthMobileActivity launches this screen it passes false, so no cancel
        // listener is set.
        if (getIntent().getExtras().getBoolean("api_auth")) {
            left_back_btn.setVisibility(View.VISIBLE);
            left_back_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resultCallBack("1", "授权取消", "");
                }
            });
        }
    }

    @Override
    protected void initializeData() {
        ActivityManager.getInstance().putActivity(getLocalClassName(), this);
    }

    @Override
    protected void setContentView() {
        setContentView(MResource.getIdByName(this, "layout", "activity_authority"));
    }

    /**
     * The code is read from the launching intent at tap time and goes straight to the token
     * exchange.
     */
    public void authBtnClick(View view) {
        String code = getIntent().getExtras().getString("code");
        authToken(code);
    }


    /**
     * Builds the plaintext "code=<code>" and URL-encodes it; for example, code=ab becomes
     * code%3Dab. It is encrypted with the server public key and signed with the app key. The debug
     * build flag selects the test certificate and the test URL together, so responses are verified
     * against the matching certificate.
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

                        // A network failure reports 3001 and closes all registered screens,
                        // including this one.
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            resultCallBack("3001", "网络异常", "");
                        }

                        @Override
                        public void onResponse(String response, int i) {
                            // The body is URL-decoded and parsed, and the "encrypted" flag picks
                            // the branch. In the encrypted branch the payload is decrypted with
                            // the app key, and the server signature is verified over the decrypted
                            // bytes before parsing; a mismatch reports 2002. Unlike the mobile
                            // step, no verify field is read: success false gives 2003, and true
                            // gives 0 with access_token.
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
                                        resultCallBack("2002", "验签错误", "");
                                    } else {
                                        biz_response = new String(bizData, "UTF-8");
                                        biz_response = URLDecoder.decode(biz_response, "UTF-8");
                                        json = new JSONTokener(biz_response).nextValue();
                                        JSONObject jsonResult = (JSONObject) json;
                                        boolean success = jsonResult.getBoolean("success");
                                        if (!success) {
                                            resultCallBack("2003", "实名认证处理失败", "");
                                        } else {
                                            String access_token = jsonResult.getString("access_token");
                                            resultCallBack("0", "认证成功", access_token);
                                        }
                                    }
                                } else {
                                    // A plain response carries the server's error_code and
                                    // error_message, which are reported unchanged.
                                    biz_response = result.getString("biz_response");
                                    json = new JSONTokener(biz_response).nextValue();
                                    JSONObject resultObj = (JSONObject) json;
                                    String error_code = resultObj.getString("error_code");
                                    String error_message = resultObj.getString("error_message");
                                    resultCallBack(error_code, error_message, "");
                                }
                            } catch (Exception e) {
                                resultCallBack("3002", "系统异常", "");
                            }
                        }
                    });
        } catch (Exception e) {
            // Errors raised while encoding, encrypting or signing, before anything is sent, report
            // 3002.
            resultCallBack("3002", "系统异常", "");
        }
    }

    /**
     * The result's auth_type comes from the extras, 1 when launched by AuthMobileActivity, so the
     * listener learns which flow led here. Bundle.getInt returns 0 when the key is absent.
     */
    private void resultCallBack(String code, String msg, String token) {
        ActivityManager.getInstance().closeAllActivity();
        DYRZResultBean dyrzResultBean = new DYRZResultBean();
        dyrzResultBean.setCode(code);
        dyrzResultBean.setMsg(msg);
        dyrzResultBean.setAuthType(getIntent().getExtras().getInt("auth_type"));
        dyrzResultBean.setToken(token);
        DYRZManager.getInstance().getDyrzResult().dyrzResultCallBack(dyrzResultBean);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The registry entry is dropped only when this screen is finishing, not on every pause.
        if (isFinishing())
            ActivityManager.getInstance().closeActivity(getLocalClassName());
    }
}
