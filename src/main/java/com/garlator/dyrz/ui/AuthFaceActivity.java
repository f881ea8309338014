/*
 * Sends a name, ID card number and a face photo taken from CollectInfoInstance in one encrypted,
 * signed request as soon as initializeData runs; this screen has no input fields. authFace checks
 * the encrypted, signed reply. A passing result gives a code: authToken exchanges it for an access
 * token when the app is untrusted, and AuthorityActivity receives it with auth_type 3 when the app
 * is trusted. Every other outcome, and the token success, ends in resultCallBack, which hands a
 * DYRZResultBean to DYRZManager's callback and then closes the tracked activities. This activity
 * shows no progress dialog.
 */
package com.garlator.dyrz.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import okhttp3.Call;

import com.garlator.dyrz.DYRZResultBean;
import com.garlator.dyrz.DYRZSDK;
import com.garlator.dyrz.config.Config;
import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.model.DYRZManager;
import com.garlator.dyrz.utils.ActivityManager;
import com.garlator.dyrz.utils.MResource;
import com.garlator.dyrz.utils.SSLUtils;
import com.garlator.dyrz.utils.Utils;
import com.garlator.dyrz.api.HttpUtils;
import com.garlator.dyrz.api.HttpUtils.ResultCallback;
import com.facefr.server.in.CollectInfoInstance;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 描述: 人脸认证Activity
 */
public class AuthFaceActivity extends BaseActivity {

    //照片基础信息
    private String mStrFacePhoto;

    /**
     * 提交身份信息及人脸照片进行实名认证
     *
     * @param strName          真实姓名
     * @param strIdCard        身份证号
     * @param strTransactionId 交易号
     */
    private void authFace(String strName, String strIdCard, String strTransactionId) {
        // Errors while building the request, such as from encoding, encryption or signing, are
        // caught below and reported as 3002.
        try {

                /*1、构建参数*/
            String strParam = URLEncoder.encode("name=" + strName + "&id_card=" + strIdCard + "&face_photo=" + mStrFacePhoto + "&transaction_id=" + strTransactionId + "&client_type=android", "UTF-8");
            // The debug build flag picks the test certificate, which is used both to encrypt the
            // request and, via app_cert, to verify the reply.
            String strCert = DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG ? Constants.server_cert_t : Constants.server_cert;
            // The plaintext is the entire URL-encoded query, including the Base64 photo held in
            // mStrFacePhoto, so '=' and '&' are encoded too: it begins "name%3D" followed by the
            // encoded name. mStrFacePhoto must be set before this call, and initializeData does
            // that.
            byte[] params = SSLUtils.publicKeyEnc(strCert, strParam.getBytes());
            // Signs the same bytes that are encrypted, using the app key, and Base64-encodes the
            // signature.
            String sign = Base64.encodeToString(SSLUtils.sign(strParam.getBytes(), DYRZSDK.getInstance().getAppKey()), Base64.DEFAULT);

                /*2、基础参数*/
            String app_id = DYRZSDK.getInstance().getAppID();
            // A final copy lets the callback verify the reply with the certificate that was used
            // for the request.
            final String app_cert = strCert;
            String sign_alg = "SHA256withRSA";
            String enc_alg = "RSA";
            // The Base64 ciphertext and the signature can contain '+', '/', '=' and line breaks,
            // so both pass through URLEncoder before they are added as parameters.
            String encryptedData = Base64.encodeToString(params, Base64.DEFAULT);

                /*3、网络请求*/
            String serverUrl = DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG ? Config.server_url_t : Config.server_url;
            // Connect, write and read each allow 180000 ms (three minutes), all longer than the
            // bank request's limits.
            HttpUtils
                    .getInstance()
                    .url(serverUrl + Config.server_version + Config.auth_face)
                    .addParams("app_id", app_id)
                    .addParams("charset", "UTF-8")
                    .addParams("channel", "app")
                    .addParams("sign", URLEncoder.encode(sign, "UTF-8"))
                    .addParams("sign_alg", sign_alg)
                    .addParams("params", URLEncoder.encode(encryptedData, "UTF-8"))
                    .addParams("enc_alg", enc_alg)
                    .build()
                    .connTimeout(180000L)
                    .writeTimeout(180000L)
                    .readTimeout(180000L)
                    .execute(new ResultCallback() {
                        // A transport failure reports 3001 with an empty token; there is no dialog
                        // to dismiss here.
                        @Override
                        public void onError(Call call, Exception e, int id) {

                            resultCallBack("3001", "网络异常", "");
                        }

                        @Override
                        public void onResponse(String response, int id) {

                            // Any parse, cast, decrypt or missing-key error in this block becomes
                            // 3002 in the catch below.
                            try {
                                /*1、解析结果*/
                                String strResult = URLDecoder.decode(response, "UTF-8");
                                // The body is URL-decoded as a whole before JSON parsing.
                                JSONTokener jsonParserResponse = new JSONTokener(strResult);
                                JSONObject jsonResponse = (JSONObject) jsonParserResponse.nextValue();
                                // A missing "encrypted" key throws and ends in 3002; false selects
                                // the plain error branch.
                                boolean encrypted = jsonResponse.getBoolean("encrypted");
                                if (encrypted) {
                                    /*2、签名校验*/
                                    String biz_response = jsonResponse.getString("biz_response");
                                    String rep_sign = jsonResponse.getString("biz_response_sign");
                                    // The reply payload is Base64-decoded and decrypted with the
                                    // app key, and the signature is then checked over the
                                    // resulting plaintext.
                                    byte[] decryptedData = SSLUtils.privateKeyDec(Base64.decode(biz_response, Base64.DEFAULT), DYRZSDK.getInstance().getAppKey());
                                    byte[] bytSignData = Base64.decode(rep_sign, Base64.DEFAULT);
                                    if (!SSLUtils.verifySign(app_cert, bytSignData, decryptedData)) {

                                        // A failed signature check reports 2002 without reading
                                        // the payload.
                                        resultCallBack("2002", "验签错误", "");
                                    } else {

                                        // The decrypted bytes are read as UTF-8 and URL-decoded
                                        // again before parsing.
                                        String szContentMsg = URLDecoder.decode(new String(decryptedData, "UTF-8"), "UTF-8");
                                        JSONTokener jsonParserBizResponse = new JSONTokener(szContentMsg);
                                        JSONObject jsonObjBizResponse = (JSONObject) jsonParserBizResponse.nextValue();
                                        int iAuthCode = jsonObjBizResponse.getInt("verify");
                                        // Utils.getVerifyErrInfo maps any verify value other than
                                        // 1 to a message, and all such values are reported under
                                        // the single code 2004.
                                        if (iAuthCode != 1) {

                                            String strMsg = Utils.getVerifyErrInfo(iAuthCode);
                                            resultCallBack("2004", strMsg, "");
                                        } else
                                        {
                                            // Even when verify is 1, success false is reported as
                                            // 2003.
                                            boolean bAuthState = jsonObjBizResponse.getBoolean("success");//是否认证成功
                                            if (!bAuthState){//认证失败

                                                resultCallBack("2003", "实名认证处理失败", "");
                                            } else
                                            {
                                                String strCode = jsonObjBizResponse.getString("code");
                                                // An untrusted app continues in authToken. A trusted
                                                // app opens AuthorityActivity with the code,
                                                // auth_type 3 for the face path and api_auth false,
                                                // and nothing is reported from here.
                                                if (!DYRZManager.getInstance().getAppTrust()) {//不受信任
                                                    authToken(strCode);
                                                } else {//受信任

                                                    Intent intentAuthLoading = new Intent(AuthFaceActivity.this, AuthorityActivity.class);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("code", strCode);
                                                    bundle.putInt("auth_type", 3);
                                                    bundle.putBoolean("api_auth", false);
                                                    intentAuthLoading.putExtras(bundle);
                                                    startActivity(intentAuthLoading);
                                                }
                                            }
                                        }

                                    }
                                } else { //出错

                                    // Error replies are not encrypted: biz_response is parsed as
                                    // plain JSON, and its error_code and error_message reach the
                                    // caller unchanged.
                                    String biz_response = jsonResponse.getString("biz_response");
                                    JSONTokener jsonParserBizResponse = new JSONTokener(biz_response);
                                    JSONObject jsonObjBizResponse = (JSONObject) jsonParserBizResponse.nextValue();
                                    String strErrCode = jsonObjBizResponse.getString("error_code");
                                    String strErrMsg = jsonObjBizResponse.getString("error_message");
                                    resultCallBack(strErrCode, strErrMsg, "");
                                }
                            } catch (Exception e) {

                                resultCallBack("3002", "系统异常", "");
                            }
                        }
                    });

        } catch (Exception e) {
            // Failures before the request is sent are reported the same way as parse failures, as
            // 3002.
            resultCallBack("3002", "系统异常", "");
        }
    }

    /**
     * 获取 access_token
     *
     * @param code 实名编码
     */
    private void authToken(final String code) {

        // Uses the same request layout as authFace, with only the URL-encoded code as plaintext,
        // for example "code%3Dabc" for code "abc".
        try {

                /*1、构建参数*/
            String strParam = URLEncoder.encode("code=" + code, "UTF-8");
            String strCert = DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG ? Constants.server_cert_t : Constants.server_cert;
            byte[] params = SSLUtils.publicKeyEnc(strCert, strParam.getBytes());
            String sign = Base64.encodeToString(SSLUtils.sign(strParam.getBytes(), DYRZSDK.getInstance().getAppKey()), Base64.DEFAULT);

                /*2、基础参数*/
            String app_id = DYRZSDK.getInstance().getAppID();
            final String app_cert = strCert;
            String sign_alg = "SHA256withRSA";
            String enc_alg = "RSA";
            String encryptedData = Base64.encodeToString(params, Base64.DEFAULT);

                /*3、网络请求*/
            String serverUrl = DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG ? Config.server_url_t : Config.server_url;
            // This request sets no timeouts, so it runs with whatever limits HttpUtils applies by
            // default.
            HttpUtils
                    .getInstance()
                    .url(serverUrl + Config.server_version + Config.auth_token)
                    .addParams("app_id", app_id)
                    .addParams("charset", "UTF-8")
                    .addParams("channel", "app")
                    .addParams("sign", URLEncoder.encode(sign, "UTF-8"))
                    .addParams("sign_alg", sign_alg)
                    .addParams("params", URLEncoder.encode(encryptedData, "UTF-8"))
                    .addParams("enc_alg", enc_alg)
                    .build()
                    .execute(new ResultCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {

                            // A transport failure during the token exchange is reported as 3001,
                            // like the first request.
                            resultCallBack("3001", "网络异常", "");
                        }

                        @Override
                        public void onResponse(String response, int id) {

                            try {
                                    /*1、解析结果*/
                                String strResult = URLDecoder.decode(response, "UTF-8");
                                JSONTokener jsonParserResponse = new JSONTokener(strResult);
                                JSONObject jsonResponse = (JSONObject) jsonParserResponse.nextValue();
                                boolean encrypted = jsonResponse.getBoolean("encrypted");
                                if (encrypted) {
                                        /*2、签名校验*/
                                    String biz_response = jsonResponse.getString("biz_response");
                                    String rep_sign = jsonResponse.getString("biz_response_sign");
                                    byte[] decryptedData = SSLUtils.privateKeyDec(Base64.decode(biz_response, Base64.DEFAULT), DYRZSDK.getInstance().getAppKey());
                                    byte[] bytSignData = Base64.decode(rep_sign, Base64.DEFAULT);
                                    // Same signature check over the decrypted bytes as in
                                    // authFace; a failure reports 2002.
                                    if (!SSLUtils.verifySign(app_cert, bytSignData, decryptedData)) {

                                        resultCallBack("2002", "验签错误", "");
                                    } else
                                    {
                                        String szContentMsg = URLDecoder.decode(new String(decryptedData, "UTF-8"), "UTF-8");
                                        JSONTokener jsonParserBizResponse = new JSONTokener(szContentMsg);
                                        JSONObject jsonObjBizResponse = (JSONObject) jsonParserBizResponse.nextValue();
                                        // This reply is judged by success alone and has no verify
                                        // field.
                                        boolean bAuthState = jsonObjBizResponse.getBoolean("success");//是否认证成功
                                        if (!bAuthState) //认证失败
                                        {
                                            resultCallBack("2003", "实名认证处理失败", "");
                                        } else{

                                            // The only path that reports "0"; the access token
                                            // becomes the bean's token, while every other outcome
                                            // passes an empty string.
                                            String strAccessToken = jsonObjBizResponse.getString("access_token");
                                            resultCallBack("0", "认证成功", strAccessToken);
                                        }
                                    }
                                } else {//出错

                                    String biz_response = jsonResponse.getString("biz_response");
                                    JSONTokener jsonParserBizResponse = new JSONTokener(biz_response);
                                    JSONObject jsonObjBizResponse = (JSONObject) jsonParserBizResponse.nextValue();
                                    String strErrCode = jsonObjBizResponse.getString("error_code");
                                    String strErrMsg = jsonObjBizResponse.getString("error_message");
                                    // Server error codes pass through to the caller unchanged.
                                    resultCallBack(strErrCode, strErrMsg, "");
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
     * 调用方认证结果回写
     *
     * @param code     结果码
     * @param msg      提示信息
     * @param strToken AccessToken值
     */
    private void resultCallBack(String code, String msg, String strToken) {

        // authType 3 marks the face path. The caller is notified first and the tracked activities
        // are closed afterwards, the opposite order from the bank activity.
        DYRZResultBean dyrzResultBean = new DYRZResultBean();
        dyrzResultBean.setCode(code);
        dyrzResultBean.setMsg(msg);
        dyrzResultBean.setAuthType(3);
        dyrzResultBean.setToken(strToken);

        // 通过回调返回调用方
        DYRZManager.getInstance().getDyrzResult().dyrzResultCallBack(dyrzResultBean);
        //关闭所有Activity
        ActivityManager.getInstance().closeAllActivity();
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initializeData() {
        // 加入到Activity的栈中
        ActivityManager.getInstance().putActivity(this.getLocalClassName(), this);

        // Without a collected photo instance, nothing is sent and the screen shows only its title.
        if (CollectInfoInstance.getInstance() != null) {//获取人脸照片

            mStrFacePhoto = CollectInfoInstance.getInstance().getStrPhotoBase64();

            // The starting intent must carry extras named "name" and "idCard"; getExtras() is
            // dereferenced without a check.
            String strName = this.getIntent().getExtras().getString("name");
            String strIdCard = this.getIntent().getExtras().getString("idCard");
            // The transaction id comes from DYRZManager, the same source the bank request uses.
            String strTransactionId = DYRZManager.getInstance().getTransactionId();
            // The request starts directly from initializeData, so it begins each time the activity
            // is created while a photo is available.
            authFace(strName, strIdCard, strTransactionId);
        }
    }

    /**
     * 初始化布局
     */
    @Override
    protected void initializeViews() {
        // Sets the only visible content this screen adds.
        showTitle("人脸识别");
    }

    /**
     * 页面消失时，从缓存中清除
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Unregisters under the same local class name that initializeData used, and only when the
        // activity is actually finishing.
        if (this.isFinishing()) {
            // 清除Activity栈中的保存信息
            ActivityManager.getInstance().closeActivity(this.getLocalClassName());
        }
    }

    /**
     * 设置界面展示的layout
     */
    @Override
    protected void setContentView() {
        // The layout is resolved by name through MResource.
        setContentView(MResource.getIdByName(this, "layout", "activity_auth_face"));
    }
}
