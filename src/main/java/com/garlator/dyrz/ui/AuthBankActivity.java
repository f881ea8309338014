/*
 * Collects a real name, ID card number, mobile number and bank card number, checks them locally in
 * onClick, and then authBank sends them in one encrypted, signed request and checks the encrypted,
 * signed reply. A passing reply yields a code. For an untrusted app, authToken exchanges that code
 * for an access token; for a trusted app, the code goes to AuthorityActivity with auth_type 2.
 * Every failure, and the token success, ends in resultCallBack, which closes the tracked
 * activities and hands a DYRZResultBean to the callback held by DYRZManager. The progress dialog
 * is shown by authBank and dismissed on whichever path ends the flow, including inside authToken.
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
import com.garlator.dyrz.api.HttpUtils;
import com.garlator.dyrz.api.HttpUtils.ResultCallback;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/*
* 描述: 银行卡认证Activity
*/
public class AuthBankActivity extends BaseActivity {

    /**
     * Bound in initializeViews and read only in onClick; all four fields stay null until
     * initializeViews has run.
     */
    private EditText mNameET;//真实姓名
    private EditText mIdET;//身份证号
    private EditText mMobileET;//手机号
    private EditText mBankET;//银行卡号

    /**
     * Shared by authBank and authToken. authBank assigns it and authToken's callbacks dismiss it,
     * so authToken relies on authBank having run first in this activity.
     */
    private ProgressDialog mProgressDlg = null;

    /**
     * 提交银行卡信息进行实名认证
     *
     * @param strName     真实姓名
     * @param strIdCard   身份证号
     * @param strPhoneNo  手机号
     * @param strBankCard 银行卡号
     */
    private void authBank(final String strName, String strIdCard, String strPhoneNo, String strBankCard){

        // Shown before any work, so it covers both building the request and waiting for the reply.
        // Each branch that reports a result dismisses it, and the trusted-app branch dismisses it
        // before opening AuthorityActivity.
        mProgressDlg = ProgressDialog.show(AuthBankActivity.this, "", "认证中...", true);
        // Any exception while building the request, for example from encoding, encryption or
        // signing, lands in the outer catch and is reported as 3002.
        try{

            /*1、构建参数*/
            String strParam = URLEncoder.encode("name=" + strName + "&id_card=" + strIdCard + "&mobile_num=" + strPhoneNo + "&bank_card=" + strBankCard + "&transaction_id=" + DYRZManager.getInstance().getTransactionId(), "UTF-8");
            // Debug builds pick the test certificate and other builds the production one. The same
            // choice encrypts the request and, through app_cert, checks the reply's signature, so
            // both must belong to the same server.
            String strCert = DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG ? Constants.server_cert_t : Constants.server_cert;
            // The plaintext is the whole URL-encoded query, so its separators are encoded too: for
            // name "A" and id_card "1" it begins "name%3DA%26id_card%3D1". URLEncoder output is
            // ASCII only, so getBytes() gives the same bytes under any default charset.
            byte[] params = SSLUtils.publicKeyEnc(strCert, strParam.getBytes());
            // The signature is computed over the same bytes that are encrypted, using the app key
            // from DYRZSDK, and is then Base64-encoded for transport.
            String sign = Base64.encodeToString(SSLUtils.sign(strParam.getBytes(), DYRZSDK.getInstance().getAppKey()), Base64.DEFAULT);

            /*2、基础参数*/
            String app_id = DYRZSDK.getInstance().getAppID();
            // Copied to a final local so the anonymous callback can still read it when the reply
            // arrives.
            final String app_cert = strCert;
            String sign_alg = "SHA256withRSA";
            String enc_alg = "RSA";
            // Base64.DEFAULT output can contain '+', '/', '=' and line breaks, so both this value
            // and the signature pass through URLEncoder before they are added as parameters.
            String encryptedData = Base64.encodeToString(params, Base64.DEFAULT);

            /*3、网络请求*/
            String serverUrl = DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG ? Config.server_url_t : Config.server_url;
            // The endpoint is the chosen server URL plus the version and bank path. Connect and
            // read allow 120000 ms (two minutes), while write allows 12000 ms (twelve seconds).
            HttpUtils
                    .getInstance()
                    .url(serverUrl + Config.server_version + Config.auth_bank)
                    .addParams("app_id", app_id)
                    .addParams("charset", "UTF-8")
                    .addParams("channel", "app")
                    .addParams("sign", URLEncoder.encode(sign, "UTF-8"))
                    .addParams("sign_alg", sign_alg)
                    .addParams("params", URLEncoder.encode(encryptedData, "UTF-8"))
                    .addParams("enc_alg", enc_alg)
                    .build()
                    .connTimeout(120000L)
                    .writeTimeout(12000L)
                    .readTimeout(120000L)
                    .execute(new ResultCallback() {
                        // Transport failures, where there is no reply to read, are reported as
                        // 3001 with an empty token.
                        @Override
                        public void onError(Call call, Exception e, int id) {

                            // isShowing keeps this from dismissing a dialog that another path has
                            // already closed.
                            if (mProgressDlg.isShowing())
                                mProgressDlg.dismiss();
                            resultCallBack("3001", "网络异常", "");
                        }

                        @Override
                        public void onResponse(String response, int id) {

                            // Any parse, cast, decode, decrypt or missing-key error in this block
                            // falls into the catch below and becomes 3002; for example, a
                            // top-level JSON array makes the JSONObject cast fail.
                            try {
                                /*1、解析结果*/
                                String strResult = URLDecoder.decode(response, "UTF-8");
                                // The whole body is URL-decoded before parsing, so the JSON is
                                // expected to arrive in URL-encoded form.
                                JSONTokener jsonParserResponse = new JSONTokener(strResult);
                                JSONObject jsonResponse = (JSONObject) jsonParserResponse.nextValue();
                                // getBoolean throws when "encrypted" is absent, which ends in
                                // 3002. True selects the encrypted reply path, and false selects
                                // the plain error object.
                                boolean encrypted = jsonResponse.getBoolean("encrypted");
                                if (encrypted) {
                                    /*2、签名校验*/
                                    String biz_response = jsonResponse.getString("biz_response");
                                    String rep_sign = jsonResponse.getString("biz_response_sign");
                                    // biz_response is Base64 ciphertext decrypted with the app
                                    // key. The signature from biz_response_sign is then checked
                                    // over the decrypted plaintext, not over the ciphertext.
                                    byte[] decryptedData = SSLUtils.privateKeyDec(Base64.decode(biz_response, Base64.DEFAULT), DYRZSDK.getInstance().getAppKey());
                                    byte[] bytSignData = Base64.decode(rep_sign, Base64.DEFAULT);
                                    // A failed check reports 2002 and reads nothing from the
                                    // decrypted data.
                                    if (!SSLUtils.verifySign(app_cert, bytSignData, decryptedData)) {

                                        if (mProgressDlg.isShowing())
                                            mProgressDlg.dismiss();
                                        resultCallBack("2002", "验签错误", "");
                                    } else {

                                        // The plaintext is read as UTF-8 and then URL-decoded
                                        // again, mirroring how the request plaintext was
                                        // URL-encoded before encryption.
                                        String szContentMsg = URLDecoder.decode(new String(decryptedData, "UTF-8"), "UTF-8");
                                        JSONTokener jsonParserBizResponse = new JSONTokener(szContentMsg);
                                        JSONObject jsonObjBizResponse = (JSONObject) jsonParserBizResponse.nextValue();
                                        // Only a verify value of 1 continues.
                                        // Utils.getVerifyErrInfo turns any other value into a
                                        // message, and all of them are reported under the single
                                        // code 2004, so the caller must read the message to tell
                                        // them apart.
                                        int iAuthCode = jsonObjBizResponse.getInt("verify");
                                        if (iAuthCode != 1) {

                                            if (mProgressDlg.isShowing())
                                                mProgressDlg.dismiss();
                                            String strMsg = Utils.getVerifyErrInfo(iAuthCode);
                                            resultCallBack("2004", strMsg, "");
                                        } else
                                        {
                                            // Even when verify is 1, the reply can report success
                                            // false, which is reported separately as 2003.
                                            boolean bAuthState = jsonObjBizResponse.getBoolean("success");//是否认证成功
                                            if (!bAuthState){//认证失败

                                                if (mProgressDlg.isShowing())
                                                    mProgressDlg.dismiss();
                                                resultCallBack("2003", "实名认证处理失败", "");
                                            } else
                                            {
                                                // The code feeds either the token exchange or
                                                // AuthorityActivity; if the key is missing,
                                                // getString throws and the result becomes 3002.
                                                String strCode = jsonObjBizResponse.getString("code");
                                                // For an untrusted app the dialog stays up here, and
                                                // the flow continues in authToken, which dismisses
                                                // it when it reports.
                                                if (!DYRZManager.getInstance().getAppTrust()) {//不受信任
                                                    authToken(strCode);
                                                } else {//受信任

                                                    if (mProgressDlg.isShowing())
                                                        mProgressDlg.dismiss();
                                                    // For a trusted app nothing is reported from this
                                                    // activity. AuthorityActivity receives the code,
                                                    // auth_type 2 marking the bank card path, and
                                                    // api_auth false.
                                                    Intent intentAuthLoading = new Intent(AuthBankActivity.this, AuthorityActivity.class);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("code", strCode);
                                                    bundle.putInt("auth_type", 2);
                                                    bundle.putBoolean("api_auth", false);
                                                    intentAuthLoading.putExtras(bundle);
                                                    startActivity(intentAuthLoading);
                                                }
                                            }
                                        }
                                    }
                                } else {//出错

                                    // The error branch dismisses the dialog first and then reads
                                    // biz_response as plain JSON text, with no decryption or
                                    // signature check.
                                    if (mProgressDlg.isShowing())
                                        mProgressDlg.dismiss();
                                    String biz_response = jsonResponse.getString("biz_response");
                                    JSONTokener jsonParserBizResponse = new JSONTokener(biz_response);
                                    JSONObject jsonObjBizResponse = (JSONObject) jsonParserBizResponse.nextValue();
                                    String strErrCode = jsonObjBizResponse.getString("error_code");
                                    String strErrMsg = jsonObjBizResponse.getString("error_message");
                                    // The server's error_code and error_message reach the caller
                                    // unchanged, so result codes are not limited to the local 0,
                                    // 2xxx and 3xxx values.
                                    resultCallBack(strErrCode, strErrMsg, "");
                                }
                            } catch (Exception e) {
                                // Catches every failure from the parsing above, including a
                                // JSONException from any missing key.
                                if (mProgressDlg.isShowing())
                                    mProgressDlg.dismiss();
                                resultCallBack("3002", "系统异常", "");
                            }
                        }
                    });
        } catch (Exception e) {

            // Reached only after the dialog was shown at the top of this method, so mProgressDlg
            // is already assigned.
            mProgressDlg.dismiss();
            resultCallBack("3002", "系统异常", "");
        }
    }

    /**
     * 获取 access_token
     *
     * @param code 实名编码
     */
    private void authToken(final String code){

        // Uses the same request layout as authBank, but the encrypted plaintext carries only the
        // URL-encoded code, for example "code%3Dabc" for code "abc".
        try{

            /*1、构建参数*/
            String strParam = URLEncoder.encode("code=" + code, "UTF-8");
            // Picks the same certificate that authBank used, because the reply signature is
            // checked against it.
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
            // Posts to the token path with the same timeouts as the bank request: two minutes to
            // connect and read, twelve seconds to write.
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
                    .connTimeout(120000L)
                    .writeTimeout(12000L)
                    .readTimeout(120000L)
                    .execute(new ResultCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {

                            // These dismissals close the dialog opened by authBank; this method
                            // opens none of its own.
                            if (mProgressDlg.isShowing())
                                mProgressDlg.dismiss();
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
                                    // Same check as in authBank: the signature is verified over
                                    // the decrypted bytes, and a failure is reported as 2002.
                                    if (!SSLUtils.verifySign(app_cert, bytSignData, decryptedData)) {

                                        if (mProgressDlg.isShowing())
                                            mProgressDlg.dismiss();
                                        resultCallBack("2002", "验签错误", "");
                                    } else
                                    {
                                        String szContentMsg = URLDecoder.decode(new String(decryptedData, "UTF-8"), "UTF-8");
                                        JSONTokener jsonParserBizResponse = new JSONTokener(szContentMsg);
                                        JSONObject jsonObjBizResponse = (JSONObject) jsonParserBizResponse.nextValue();
                                        // This reply has no verify field; success alone decides
                                        // between reporting 2003 and returning the token.
                                        boolean bAuthState = jsonObjBizResponse.getBoolean("success");//是否认证成功
                                        if (!bAuthState) //认证失败
                                        {
                                            if (mProgressDlg.isShowing())
                                                mProgressDlg.dismiss();
                                            resultCallBack("2003", "实名认证处理失败", "");
                                        } else{

                                            if (mProgressDlg.isShowing())
                                                mProgressDlg.dismiss();
                                            // The only path that reports code "0" and passes the
                                            // access token as the third argument; every other
                                            // result passes an empty token.
                                            String strAccessToken = jsonObjBizResponse.getString("access_token");
                                            resultCallBack("0", "认证成功", strAccessToken);
                                        }
                                    }
                                } else {//出错

                                    if (mProgressDlg.isShowing())
                                        mProgressDlg.dismiss();
                                    String biz_response = jsonResponse.getString("biz_response");
                                    JSONTokener jsonParserBizResponse = new JSONTokener(biz_response);
                                    JSONObject jsonObjBizResponse = (JSONObject) jsonParserBizResponse.nextValue();
                                    String strErrCode = jsonObjBizResponse.getString("error_code");
                                    String strErrMsg = jsonObjBizResponse.getString("error_message");
                                    // Server error codes pass through to the caller unchanged here
                                    // as well.
                                    resultCallBack(strErrCode, strErrMsg, "");
                                }
                            } catch (Exception e) {
                                // Any parse or decrypt failure here becomes 3002, even though the
                                // token request itself succeeded at the transport level.
                                if (mProgressDlg.isShowing())
                                    mProgressDlg.dismiss();
                                resultCallBack("3002", "系统异常", "");
                            }
                        }
                    });
        } catch (Exception e) {

            // Depends on mProgressDlg having been assigned by authBank, which is the only caller
            // of this method.
            mProgressDlg.dismiss();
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
    private void resultCallBack(String code, String msg, String strToken)
    {
        // 关闭所有Activity
        ActivityManager.getInstance().closeAllActivity();

        // Built after the tracked activities have been asked to close. authType 2 marks the bank
        // card path, and on failures the token is the empty string rather than null. DYRZManager
        // must already hold the result callback, because getDyrzResult() is called without a null
        // check.
        DYRZResultBean dyrzResultBean = new DYRZResultBean();
        dyrzResultBean.setCode(code);
        dyrzResultBean.setMsg(msg);
        dyrzResultBean.setAuthType(2);
        dyrzResultBean.setToken(strToken);

        // 通过回调返回调用方
        DYRZManager.getInstance().getDyrzResult().dyrzResultCallBack(dyrzResultBean);
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initializeData()
    {
        // 加入到Activity的栈中
        ActivityManager.getInstance().putActivity(this.getLocalClassName(), this);
    }

    /**
     * 初始化布局
     */
    @Override
    protected void initializeViews()
    {
        // Sets the title text shown above the four input fields.
        showTitle("银行卡认证");

        // View IDs are looked up through MResource by resource type "id" and by name, so the
        // layout must define views with exactly these names.
        mNameET = (EditText) this.findViewById(MResource.getIdByName(this, "id", "auth_id_name_et"));
        mIdET = (EditText) this.findViewById(MResource.getIdByName(this, "id", "auth_id_id_et"));
        mMobileET = (EditText) this.findViewById(MResource.getIdByName(this, "id", "auth_id_mobile_et"));
        mBankET = (EditText) this.findViewById(MResource.getIdByName(this, "id", "auth_id_bank_et"));
    }

    /**
     * 提交按钮点击监听
     * @param v
     */
    public void onClick(View v) {
        //隐藏键盘
        hideKeyBoard();
        //获取参数
        String strName = mNameET.getText().toString();
        String strIdCard = mIdET.getText().toString();
        String strMobile = mMobileET.getText().toString();
        String strBank = mBankET.getText().toString();
        //判断输入信息
        if (strName.length() == 0){
            // The checks run in order and stop at the first failure, showing one toast: with both
            // name and ID empty, only the name prompt appears.
            T.showShort(getApplicationContext(), "请输入真实姓名!");
        } else if (strIdCard.length() == 0){
            T.showShort(getApplicationContext(), "请输入身份证号!");
        } else if (strMobile.length() == 0){
            T.showShort(getApplicationContext(), "请输入手机号!");
        } else if (strBank.length() == 0){
            T.showShort(getApplicationContext(), "请输入银行卡号!");
        } else if (!IdCardUtil.isValid(strIdCard)){
            // IdCardUtil validates the ID number only after all four fields are non-empty; the
            // mobile and bank numbers are checked for emptiness only.
            T.showShort(getApplicationContext(), "身份证号有误!");
        }
        //提交银行卡信息进行认证
        else {
            // Reached only when every field is non-empty and the ID number is valid; the raw text
            // is sent untrimmed.
            authBank(strName, strIdCard, strMobile, strBank);
        }
    }

    /**
     * 页面消失时，从缓存中清除
     */
    @Override
    protected void onPause()
    {
        // The base class handles the pause first, then the activity's registration is cleaned up.
        super.onPause();

        // Unregisters under the same local class name that initializeData passed to putActivity,
        // and only when the activity is really finishing, not when it is merely paused.
        if (this.isFinishing()){
            // 清除Activity栈中的保存信息
            ActivityManager.getInstance().closeActivity(this.getLocalClassName());
        }
    }

    /**
     * 设置界面展示的layout
     */
    @Override
    protected void setContentView()
    {
        // The layout is resolved by name through MResource, the same way as the view IDs.
        setContentView(MResource.getIdByName(this, "layout", "activity_auth_bank" ));
    }
}
