/*
 * Runs a bank-card identity check against the remote service and, when it passes, either hands the
 * returned authorization code to AuthorityActivity or exchanges it for an access token itself. The
 * public authBank stores the Context, takes the current transaction id from DYRZManager and calls
 * the private authBank, which encrypts the fields with the server certificate, signs them with the
 * app key and posts them through HttpUtils. Each reply is decrypted, verified and parsed in its
 * callback. Every reported outcome goes through resultCallBack with auth type 2. The debug build
 * flag selects the test certificate and URL for both requests.
 */
package com.garlator.dyrz.api;

import android.content.Context;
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
import com.garlator.dyrz.utils.SSLUtils;
import com.garlator.dyrz.utils.Utils;
import com.garlator.dyrz.api.HttpUtils;
import com.garlator.dyrz.api.HttpUtils.ResultCallback;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AuthBank
{
    /**
     * Assigned only by the public authBank and read later inside the response callback to start
     * AuthorityActivity, so it must still be usable when the reply arrives; a second call before
     * then replaces it.
     */
    private Context mContext;

    /**
     * Encrypts and signs the same URL-encoded bytes, so the server receives ciphertext and a
     * signature over identical input; the outcome reaches the caller only through resultCallBack,
     * never as a return value.
     */
    private void authBank(String mName, String mIdNo, String mMobile, String mBankNo, String mTranId)
    {
        try
        {
            //请求参数的拼接并使用urlencode编码
            String params = "name=" + mName + "&id_card=" + mIdNo + "&mobile_num=" + mMobile + "&bank_card=" + mBankNo + "&transaction_id=" + mTranId;
            // The whole string is encoded, separators included, so name=A&id_card=B becomes
            // name%3DA%26id_card%3DB; after this it is plain ASCII, so the getBytes() calls below
            // give the same bytes under any default charset.
            params = URLEncoder.encode(params, "UTF-8");
            //使用证书的公钥对params进行加密
            String server_cert;
            // The same build check is repeated for the URL below, which keeps certificate and
            // server in step; server_cert is also read inside onResponse to verify the reply,
            // which is why it is assigned once and never changed.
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
            // Base64.DEFAULT wraps lines and may emit +, / and =, which is why sign and enc are
            // URL-encoded again as parameters; a trailing = becomes %3D and each line break %0A.
            String enc = Base64.encodeToString(encParams, Base64.DEFAULT);
            String url;
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG)
            {
                url = Config.server_url_t;
            } else
            {
                url = Config.server_url;
            }
            // Connect and read may each take 120000 ms, two minutes, and write 12000 ms, twelve
            // seconds; sign_alg and enc_alg name the algorithms used above.
            HttpUtils.getInstance()
                    .url(url + Config.server_version + Config.auth_bank)
                    .addParams("app_id", DYRZSDK.getInstance().getAppID())
                    .addParams("charset", "UTF-8")
                    .addParams("channel", "app")
                    .addParams("sign", URLEncoder.encode(sign, "UTF-8"))
                    .addParams("sign_alg", "SHA256withRSA")
                    .addParams("params", URLEncoder.encode(enc, "UTF-8"))
                    .addParams("enc_alg", "RSA")
                    .build()
                    .connTimeout(120000L)
                    .writeTimeout(12000L)
                    .readTimeout(120000L)
                    .execute(new ResultCallback()
                    {
                        // Transport failures map to 3001, kept apart from 3002, which covers local
                        // and parsing errors.
                        @Override
                        public void onError(Call call, Exception e, int id)
                        {
                            resultCallBack("3001", "网络异常", "");
                        }

                        @Override
                        public void onResponse(String result, int id)
                        {
                            // Anything thrown while parsing, decrypting or reading a missing key
                            // lands here as 3002.
                            try
                            {
                                // The body is URL-decoded first and must be a JSON object; a
                                // top-level array or bare string fails the cast.
                                String response = URLDecoder.decode(result, "UTF-8");
                                JSONObject jsonObject = (JSONObject) new JSONTokener(response).nextValue();
                                // The flag picks between the two reply shapes: an encrypted and
                                // signed result, or plain error details inside biz_response.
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
                                    // The signature is checked over the decrypted bytes before
                                    // they are URL-decoded; on a mismatch the method stops with
                                    // 2002 and the payload is never parsed.
                                    if (!ret)//验签失败
                                    {
                                        resultCallBack("2002", "验签错误", "");
                                        return;
                                    } else//验签通过
                                    {
                                        // The plaintext is UTF-8 text that is itself URL-encoded,
                                        // so it is decoded once more before JSON parsing,
                                        // mirroring how the request was built.
                                        String accRes = URLDecoder.decode(new String(resDec, "UTF-8"), "UTF-8");
                                        JSONObject object = (JSONObject) new JSONTokener(accRes).nextValue();
                                        // Only a verify value of 1 continues; any other value, for
                                        // example 0, gets its message from Utils.getVerifyErrInfo
                                        // and is reported as 2004 before success is ever read.
                                        int verify = object.getInt("verify");
                                        if (verify != 1)
                                        {
                                            String verifyStr = Utils.getVerifyErrInfo(verify);
                                            resultCallBack("2004", verifyStr, "");
                                            return;
                                        }
                                        boolean success = object.getBoolean("success");//银行卡认证是否通过
                                        if (success)
                                        {
                                            String code = object.getString("code");//授权码
                                            // On the trusted path no result is reported from here;
                                            // the code, auth_type 2 and api_auth true go to
                                            // AuthorityActivity instead, while otherwise authToken
                                            // redeems the code and reports the token itself.
                                            if (DYRZManager.getInstance().getAppTrust())//跳转授权页面
                                            {
                                                Intent intent = new Intent(mContext, AuthorityActivity.class);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("code", code);
                                                bundle.putInt("auth_type", 2);
                                                bundle.putBoolean("api_auth", true);
                                                intent.putExtras(bundle);
                                                mContext.startActivity(intent);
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
                                    // biz_response holds the error object as a JSON string nested
                                    // in the outer object, so it is parsed a second time, and the
                                    // server's own error_code and error_message are reported in
                                    // place of a fixed code.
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
     * Exchanges the authorization code for an access token with the same encode, encrypt, sign and
     * Base64 steps, sending code=abc as code%3Dabc; no timeouts are set here, unlike the bank
     * request.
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
                                        // No verify field is read in this reply; success alone
                                        // decides between 0 with the token and 2003.
                                        boolean success = object.getBoolean("success");//实名认证是否通过
                                        if (success)
                                        {
                                            // If success is true but access_token is absent,
                                            // getString throws and the outcome becomes 3002, not
                                            // 0.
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
     * Both requests report through here with auth type 2, and the token is empty for every code
     * except 0; the listener from getDyrzResult() is called directly, so it must be registered
     * before any check starts.
     */
    private void resultCallBack(String code, String msg, String token)
    {
        DYRZResultBean dyrzResultBean = new DYRZResultBean();
        dyrzResultBean.setCode(code);
        dyrzResultBean.setMsg(msg);
        dyrzResultBean.setAuthType(2);
        dyrzResultBean.setToken(token);
        DYRZManager.getInstance().getDyrzResult().dyrzResultCallBack(dyrzResultBean);
    }

    /**
     * The Context is stored before the request starts because the callback needs it later, and the
     * transaction id is read at call time, so each request carries whichever id DYRZManager holds
     * at that moment.
     */
    public void authBank(Context mContext, String mName, String mIdNo, String mMobile, String mBankNo)
    {
        this.mContext = mContext;
        String mTranId = DYRZManager.getInstance().getTransactionId();
        authBank(mName, mIdNo, mMobile, mBankNo, mTranId);
    }
}
