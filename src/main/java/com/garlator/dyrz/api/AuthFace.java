/*
 * Drives a face identity check against the remote service. The public authFace stores the
 * Activity, name and ID number and opens FacePictureActivity with the last two as extras; the
 * private authFace posts a face photo with those details, encrypted with the server certificate
 * and signed with the app key, and handles the reply. When the check passes, the authorization
 * code goes either to AuthorityActivity or to authToken, which exchanges it for an access token.
 * Every reported outcome goes through resultCallBack with auth type 3, which also closes each
 * activity ActivityManager tracks. The debug build flag selects the test certificate and URL.
 */
package com.garlator.dyrz.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import okhttp3.Call;

import com.garlator.dyrz.DYRZResultBean;
import com.garlator.dyrz.DYRZSDK;
import com.garlator.dyrz.config.Config;
import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.model.DYRZManager;
import com.garlator.dyrz.ui.AuthorityActivity;
import com.garlator.dyrz.ui.dyrzface.FacePictureActivity;
import com.garlator.dyrz.utils.ActivityManager;
import com.garlator.dyrz.utils.SSLUtils;
import com.garlator.dyrz.utils.Utils;
import com.garlator.dyrz.api.HttpUtils;
import com.garlator.dyrz.api.HttpUtils.ResultCallback;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AuthFace
{
    /**
     * Used to open FacePictureActivity and later AuthorityActivity from inside the response
     * callback, so it must still be usable when the reply arrives.
     */
    private Activity mActivity;
    /**
     * mName and mIdNo only fill the FacePictureActivity extras; the private authFace takes
     * parameters with the same names, which shadow these fields.
     */
    private String mName;
    private String mIdNo;

    /**
     * Puts the photo string mFace into the query string as given, alongside the name, ID number,
     * transaction id and client_type=android, all URL-encoded together; connect, write and read
     * timeouts are each 180000 ms, three minutes.
     */
    private void authFace(String mFace, String mName, String mIdNo, String mTranId)
    {
        try
        {
            //请求参数的拼接并使用urlencode编码
            String params = "name=" + mName + "&id_card=" + mIdNo + "&face_photo=" + mFace + "&transaction_id=" + mTranId + "&client_type=android";
            // Separators are encoded too, so &transaction_id=T&client_type=android becomes
            // %26transaction_id%3DT%26client_type%3Dandroid; the result is plain ASCII, so
            // getBytes() gives the same bytes under any default charset.
            params = URLEncoder.encode(params, "UTF-8");
            String server_cert;
            // The same build check picks the URL below, keeping certificate and server in step;
            // server_cert is also read in onResponse to verify the reply, so it is assigned once
            // and never changed.
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG)
            {
                server_cert = Constants.server_cert_t;

            } else
            {
                server_cert = Constants.server_cert;
            }
            //使用服务器端提供的公钥对数据进行加密
            byte[] encParams = SSLUtils.publicKeyEnc(server_cert, params.getBytes());
            //使用appKey对params进行签名
            byte[] signs = SSLUtils.sign(params.getBytes(), DYRZSDK.getInstance().getAppKey());
            //对参数进行base64编码
            String sign = Base64.encodeToString(signs, Base64.DEFAULT);
            // Base64.DEFAULT wraps lines and may emit +, / and =, so both strings are URL-encoded
            // again as parameters; a trailing == becomes %3D%3D.
            String enc = Base64.encodeToString(encParams, Base64.DEFAULT);
            String url;
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG)
            {
                url = Config.server_url_t;
            } else
            {
                url = Config.server_url;
            }
            HttpUtils.getInstance()
                    .url(url + Config.server_version + Config.auth_face)
                    .addParams("app_id", DYRZSDK.getInstance().getAppID())
                    .addParams("charset", "UTF-8")
                    .addParams("channel", "app")
                    .addParams("sign", URLEncoder.encode(sign, "UTF-8"))
                    .addParams("sign_alg", "SHA256withRSA")
                    .addParams("params", URLEncoder.encode(enc, "UTF-8"))
                    .addParams("enc_alg", "RSA")
                    .build()
                    .connTimeout(180000L)
                    .writeTimeout(180000L)
                    .readTimeout(180000L)
                    .execute(new ResultCallback()
                    {
                        // Network failure reports 3001, and through resultCallBack it also closes
                        // every activity ActivityManager tracks.
                        @Override
                        public void onError(Call call, Exception e, int id)
                        {
                            resultCallBack("3001", "网络异常", "");
                        }

                        @Override
                        public void onResponse(String result, int id)
                        {
                            try
                            {
                                // The body is URL-decoded first and must be a JSON object; any
                                // other top-level value fails the cast.
                                String response = URLDecoder.decode(result, "UTF-8");
                                JSONObject jsonObject = (JSONObject) new JSONTokener(response).nextValue();
                                boolean encrypted = jsonObject.getBoolean("encrypted");
                                if (encrypted)//加密
                                {
                                    String biz_response = jsonObject.getString("biz_response");//加密的认证结果
                                    String biz_response_sign = jsonObject.getString("biz_response_sign");//应答结果的签名
                                    //使用应用密钥对加密的结果进行解密
                                    byte[] resDec = SSLUtils.privateKeyDec(Base64.decode(biz_response, Base64.DEFAULT),
                                            DYRZSDK.getInstance().getAppKey());
                                    //使用服务端证书对解密后的结果验签
                                    boolean ret = SSLUtils.verifySign(server_cert, Base64.decode(biz_response_sign, Base64.DEFAULT), resDec);
                                    // This branch has no return, but nothing follows the if-else,
                                    // so 2002 is still the only result reported for a bad
                                    // signature.
                                    if (!ret)//验签失败
                                    {
                                        resultCallBack("2002", "验签错误", "");
                                    } else//验签通过
                                    {
                                        // The verified bytes are read as UTF-8 and then
                                        // URL-decoded again, since the plaintext is itself
                                        // URL-encoded JSON.
                                        String accRes = URLDecoder.decode(new String(resDec, "UTF-8"), "UTF-8");
                                        JSONObject object = (JSONObject) new JSONTokener(accRes).nextValue();
                                        int verify = object.getInt("verify");
                                        // A verify value other than 1 ends here with 2004 and the
                                        // message from Utils.getVerifyErrInfo; success is read
                                        // only once verify is 1.
                                        if (verify != 1)
                                        {
                                            String verifyStr = Utils.getVerifyErrInfo(verify);
                                            resultCallBack("2004", verifyStr, "");
                                            return;
                                        }
                                        boolean success = object.getBoolean("success");//人脸认证是否通过
                                        if (success)
                                        {
                                            String code = object.getString("code");//授权码
                                            // The trusted path sends the code to AuthorityActivity
                                            // with auth_type 3 and api_auth true and reports
                                            // nothing, so no activities are closed here; otherwise
                                            // authToken redeems the code.
                                            if (DYRZManager.getInstance().getAppTrust())//跳转授权页面
                                            {
                                                Intent intent = new Intent(mActivity, AuthorityActivity.class);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("code", code);
                                                bundle.putInt("auth_type", 3);
                                                bundle.putBoolean("api_auth", true);
                                                intent.putExtras(bundle);
                                                mActivity.startActivity(intent);
                                            } else//不信任app
                                            {
                                                authToken(code);
                                            }
                                        } else//失败原因
                                        {
                                            resultCallBack("2003", "实名认证处理失败", "");
                                        }
                                    }
                                } else//不加密
                                {
                                    // Plain replies nest the error object as a JSON string in
                                    // biz_response, so it is parsed again and the server's own
                                    // error_code and error_message are reported in place of a
                                    // fixed code.
                                    String biz_response = jsonObject.getString("biz_response");//错误信息
                                    jsonObject = (JSONObject) new JSONTokener(biz_response).nextValue();
                                    String error_code = jsonObject.getString("error_code");
                                    String error_message = jsonObject.getString("error_message");
                                    resultCallBack(error_code, error_message, "");
                                }
                            } catch (Exception e)
                            {
                                resultCallBack("3002", "系统异常", "");
                            }
                        }
                    });

        } catch (Exception e)
        {
            // Covers failures while preparing or starting the request; exceptions inside
            // onResponse are handled by that method's own catch.
            resultCallBack("3002", "系统异常", "");
        }
    }

    /**
     * Redeems the authorization code for an access token: code=abc becomes code%3Dabc, is
     * encrypted with the server certificate, signed with the app key and posted to the auth_token
     * path with no timeouts set here.
     */
    private void authToken(String code)
    {
        try
        {
            String params = "code=" + code;
            params = URLEncoder.encode(params, "UTF-8");
            //使用证书的公钥对params进行加密
            String server_cert;
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG)
            {
                server_cert = Constants.server_cert_t;

            } else
            {
                server_cert = Constants.server_cert;
            }
            byte[] encParams = SSLUtils.publicKeyEnc(server_cert, params.getBytes());
            //使用appKey对params进行签名
            byte[] signs = SSLUtils.sign(params.getBytes(), DYRZSDK.getInstance().getAppKey());
            //对参数进行base64编码
            String sign = Base64.encodeToString(signs, Base64.DEFAULT);
            String enc = Base64.encodeToString(encParams, Base64.DEFAULT);

            String url;
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG)
            {
                url = Config.server_url_t;
            } else
            {
                url = Config.server_url;
            }
            HttpUtils.getInstance()
                    .url(url + Config.server_version + Config.auth_token)
                    .addParams("app_id", DYRZSDK.getInstance().getAppID())
                    .addParams("charset", "UTF-8")
                    .addParams("channel", "app")
                    .addParams("sign", URLEncoder.encode(sign, "UTF-8"))
                    .addParams("sign_alg", "SHA256withRSA")
                    .addParams("params", URLEncoder.encode(enc, "UTF-8"))
                    .addParams("enc_alg", "RSA")
                    .build()
                    .execute(new ResultCallback()
                    {
                        @Override
                        public void onError(Call call, Exception e, int id)
                        {
                            resultCallBack("3001", "网络异常", "");
                        }

                        @Override
                        public void onResponse(String result, int id)
                        {
                            try
                            {
                                String response = URLDecoder.decode(result, "UTF-8");
                                JSONObject jsonObject = (JSONObject) new JSONTokener(response).nextValue();
                                boolean encrypted = jsonObject.getBoolean("encrypted");
                                if (encrypted)//加密
                                {
                                    String biz_response = jsonObject.getString("biz_response");//加密的认证结果
                                    String biz_response_sign = jsonObject.getString("biz_response_sign");//应答结果的签名
                                    //使用应用密钥对加密的结果进行解密
                                    byte[] resDec = SSLUtils.privateKeyDec(Base64.decode(biz_response, Base64.DEFAULT), DYRZSDK.getInstance().getAppKey());
                                    //使用服务端证书对解密后的结果验签
                                    boolean ret = SSLUtils.verifySign(server_cert, Base64.decode(biz_response_sign, Base64.DEFAULT), resDec);
                                    if (!ret)//验签失败
                                    {
                                        resultCallBack("2002", "验签错误", "");
                                        return;
                                    } else//验签通过
                                    {
                                        String accRes = URLDecoder.decode(new String(resDec, "UTF-8"), "UTF-8");
                                        JSONObject object = (JSONObject) new JSONTokener(accRes).nextValue();
                                        // Unlike the face reply, no verify field is checked;
                                        // success alone chooses between 0 with the token and 2003.
                                        boolean success = object.getBoolean("success");//实名认证是否通过
                                        if (success)
                                        {
                                            // A missing access_token makes getString throw, so the
                                            // outcome becomes 3002 instead of 0.
                                            String token = object.getString("access_token");
                                            resultCallBack("0", "认证成功", token);
                                        } else//失败原因
                                        {
                                            resultCallBack("2003", "实名认证处理失败", "");
                                        }
                                    }
                                } else//不加密
                                {
                                    String biz_response = jsonObject.getString("biz_response");//错误信息
                                    jsonObject = (JSONObject) new JSONTokener(biz_response).nextValue();
                                    String error_code = jsonObject.getString("error_code");
                                    String error_message = jsonObject.getString("error_message");
                                    resultCallBack(error_code, error_message, "");
                                }
                            } catch (Exception e)
                            {
                                resultCallBack("3002", "系统异常", "");
                            }
                        }
                    });

        } catch (Exception e)
        {
            resultCallBack("3002", "系统异常", "");
        }
    }

    /**
     * Only opens FacePictureActivity with the extras name and idCard; no request is sent and no
     * result is reported by this method.
     */
    private void faceAuth()
    {
        Intent intent = new Intent(mActivity, FacePictureActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("name", mName);
        bundle.putString("idCard", mIdNo);
        intent.putExtras(bundle);
        mActivity.startActivity(intent);
    }

    /**
     * The token is empty for every code except 0. The listener is invoked before closeAllActivity
     * runs, so it is called while the tracked activities are still open.
     */
    private void resultCallBack(String code, String msg, String token)
    {
        DYRZResultBean dyrzResultBean = new DYRZResultBean();
        dyrzResultBean.setCode(code);
        dyrzResultBean.setMsg(msg);
        dyrzResultBean.setAuthType(3);
        dyrzResultBean.setToken(token);
        DYRZManager.getInstance().getDyrzResult().dyrzResultCallBack(dyrzResultBean);
        ActivityManager.getInstance().closeAllActivity();
    }

    /**
     * The fields are stored before faceAuth reads them, and the method returns once
     * FacePictureActivity is started; no transaction id is read here.
     */
    public void authFace(Activity mActivity, String mName, String mIdNo)
    {
        this.mActivity = mActivity;
        this.mName = mName;
        this.mIdNo = mIdNo;
        faceAuth();
    }
}
