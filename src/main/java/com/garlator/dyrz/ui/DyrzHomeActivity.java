/*
 * Shows a three-column grid of authentication services built from a JSON array passed in the
 * launching intent, and routes each tapped item to its own screen or to an Alipay account
 * authorization flow. The Alipay flow has three stages: a signed parameter string goes to the
 * Alipay SDK on a background thread, and the result comes back through mHandler. The resulting
 * auth code is then RSA-encrypted, signed with the app key and posted to the server, whose signed
 * reply yields a code that either opens AuthorityActivity or is exchanged for an access token by
 * authToken. Terminal outcomes go through resultCallBack, which closes the tracked activities and
 * reports code, message, auth type and token to the listener held by DYRZManager. initializeData
 * relies on mRecyclerView already having been set by initializeViews.
 */
package com.garlator.dyrz.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import okhttp3.Call;

import com.alipay.sdk.app.AuthTask;
import com.garlator.dyrz.DYRZResultBean;
import com.garlator.dyrz.DYRZSDK;
import com.garlator.dyrz.adapter.ServiceAdapter;
import com.garlator.dyrz.bean.ui.ServiceItemBean;
import com.garlator.dyrz.config.Config;
import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.listener.MyItemClickListener;
import com.garlator.dyrz.model.DYRZManager;
import com.garlator.dyrz.utils.ActivityManager;
import com.garlator.dyrz.utils.AuthResult;
import com.garlator.dyrz.utils.MResource;
import com.garlator.dyrz.utils.SSLUtils;
import com.garlator.dyrz.utils.T;
import com.garlator.dyrz.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 多源认证
 */
public class DyrzHomeActivity extends BaseActivity implements MyItemClickListener
{
    /**
     * Grid list whose adapter is attached in initializeData, so it must already be assigned by
     * initializeViews before that runs.
     */
    private RecyclerView mRecyclerView;
    private ServiceAdapter mAdapter;
    /**
     * Items backing the grid, in the order the "items" array lists them; onItemClick indexes this
     * list by adapter position, so it must stay aligned with the adapter.
     */
    private List<ServiceItemBean> mDataList;

    @Override
    protected void setContentView ()
    {
        // The layout id is resolved at runtime by resource type and name through MResource.
        setContentView (MResource.getIdByName (DyrzHomeActivity.this, "layout", "activity_dyrz_home"));
    }

    @Override
    protected void initializeData ()
    {
        // Registers this screen under its class name so that closeAllActivity in resultCallBack
        // can finish it and onPause can deregister it.
        ActivityManager.getInstance ().putActivity (getLocalClassName (), this);

        mDataList = new ArrayList<> ();

        try
        {
            // Expects an "items" extra holding a JSON array of objects with an integer "id" and a
            // string "name", e.g. [{"id":8,"name":"..."}]; malformed text throws JSONException and
            // ends the flow with 3003.
            String str_items = getIntent ().getExtras ().getString ("items");
            JSONArray mArray = new JSONArray (str_items);

            for (int i = 0; i < mArray.length (); i++)
            {
                // Each entry adds at most one grid item; ids that addAuthItem does not list, e.g.
                // 2, are dropped without notice.
                addAuthItem (mArray.getJSONObject (i).getInt ("id"), mArray.getJSONObject (i).getString ("name"));
            }


            // 创建adapter
            mAdapter = new ServiceAdapter (mDataList);

            // 设置adapter
            mRecyclerView.setAdapter (mAdapter);

            // The adapter reports taps back to onItemClick with the tapped position.
            mAdapter.setOnItemClickListener (this);
        }
        catch (JSONException e)
        {
            // A parse failure ends the whole flow rather than showing an empty grid:
            // resultCallBack closes the tracked activities and reports 3003 with auth type 4.
            resultCallBack ("3003", "数据异常", 4, "");
        }
    }

    @Override
    protected void initializeViews ()
    {
        showTitle ("多源认证");

        // 返回键点击
        left_back_btn.setVisibility (View.VISIBLE);
        // The back button cancels the whole flow, reporting code "1" with auth type 0 instead of
        // only finishing this screen.
        left_back_btn.setOnClickListener (new View.OnClickListener ()
        {
            @Override
            public void onClick (View v)
            {
                resultCallBack ("1", "认证取消", 0, "");
            }
        });


        // 取得RecyclerView对象
        mRecyclerView = (RecyclerView) findViewById (MResource.getIdByName (DyrzHomeActivity.this, "id", "dyrz_recycle_view"));

        // 创建一个网格布局管理器
        GridLayoutManager gridLayoutManager = new GridLayoutManager (this, 3);

        // 设置布局管理器
        mRecyclerView.setLayoutManager (gridLayoutManager);
    }


    /**
     * Maps a server-supplied service id to a grid item with an icon and keeps the id so that
     * onItemClick can dispatch on it; ids 10 and 100 to 103 share one icon.
     */
    private void addAuthItem (int id, String name)
    {
        switch (id)
        {
            case 1:
                mDataList.add (new ServiceItemBean (1, name, MResource.getIdByName (DyrzHomeActivity.this, "mipmap", "ico_face")));
                break;

            case 6:
                mDataList.add (new ServiceItemBean (6, name, MResource.getIdByName (DyrzHomeActivity.this, "mipmap", "ico_yys")));
                break;

            case 7:
                mDataList.add (new ServiceItemBean (7, name, MResource.getIdByName (DyrzHomeActivity.this, "mipmap", "ico_yhk")));
                break;

            case 8:
                mDataList.add (new ServiceItemBean (8, name, MResource.getIdByName (DyrzHomeActivity.this, "mipmap", "ico_alipay")));
                break;

            case 9:
                mDataList.add (new ServiceItemBean (9, name, MResource.getIdByName (DyrzHomeActivity.this, "mipmap", "ico_eid")));
                break;

            case 10:
                mDataList.add (new ServiceItemBean (10, name, MResource.getIdByName (DyrzHomeActivity.this, "mipmap", "ico_shiming")));
                break;

            case 11:
                mDataList.add (new ServiceItemBean (11, name, MResource.getIdByName (DyrzHomeActivity.this, "mipmap", "ico_weixin")));
                break;

            case 100:
                mDataList.add (new ServiceItemBean (100, name, MResource.getIdByName (DyrzHomeActivity.this, "mipmap", "ico_shiming")));
                break;

            case 101:
                mDataList.add (new ServiceItemBean (101, name, MResource.getIdByName (DyrzHomeActivity.this, "mipmap", "ico_shiming")));
                break;

            case 102:
                mDataList.add (new ServiceItemBean (102, name, MResource.getIdByName (DyrzHomeActivity.this, "mipmap", "ico_shiming")));
                break;

            case 103:
                mDataList.add (new ServiceItemBean (103, name, MResource.getIdByName (DyrzHomeActivity.this, "mipmap", "ico_shiming")));
                break;
        }
    }

    @Override
    public void onItemClick (View view, int position)
    {
        // The position comes from the adapter built on mDataList, so it indexes the same list.
        ServiceItemBean mItemBean = mDataList.get (position);

        if (mItemBean != null)
        {
            // Ids 1, 6, 7 and 9 open a screen and id 8 starts Alipay authorization; the other
            // listed ids only show a toast and leave the user on this grid.
            switch (mItemBean.getId ())
            {
                case 1:    // 人脸识别
                    Intent intent = new Intent (this, AuthFaceIdActivity.class);
                    Bundle bundle = new Bundle ();
                    // Each child screen receives the current transaction id from DYRZManager under
                    // the key "transactionID".
                    bundle.putString ("transactionID", DYRZManager.getInstance ().getTransactionId ());
                    intent.putExtras (bundle);
                    startActivity (intent);
                    break;

                case 6:    // 运营商授权
                   Intent intent1 = new Intent (this, AuthMobileActivity.class);
                   Bundle bundle1 = new Bundle ();
                   bundle1.putString ("transactionID", DYRZManager.getInstance ().getTransactionId ());
                   intent1.putExtras (bundle1);
                   startActivity (intent1);
                    break;

                case 7:    // 银行卡鉴权
                   Intent intent2 = new Intent (this, AuthBankActivity.class);
                   Bundle bundle2 = new Bundle ();
                   bundle2.putString ("transactionID", DYRZManager.getInstance ().getTransactionId ());
                   intent2.putExtras (bundle2);
                   startActivity (intent2);
                    break;

                case 8:    // 支付宝账号授权
                    // Alipay authorization starts no activity of its own here; its result returns
                    // through mHandler.
                    authAlipay ();
                    break;

                case 9:    // eID认证
                    Intent intent3 = new Intent (this, NFCActivity.class);
                    Bundle bundle3 = new Bundle ();
                    bundle3.putString ("transactionID", DYRZManager.getInstance ().getTransactionId ());
                    intent3.putExtras (bundle3);
                    startActivity (intent3);
                    break;

                case 10:
                    T.showShort (this, "敬请期待!");
                    break;
                    
                case 11:    // 微信账号授权
                    T.showShort (this, "敬请期待!");
                    break;

                case 100:
                    T.showShort (this, "敬请期待!");
                    break;

                case 101:
                    T.showShort (this, "敬请期待!");
                    break;

                case 102:
                    T.showShort (this, "敬请期待!");
                    break;

                case 103:
                    T.showShort (this, "敬请期待!");
                    break;
            }
        }
    }

    /**
     * 支付宝账号授权
     */
    private void authAlipay ()
    {
        try
        {
            // 执行授权流程
            Map<String, String> params = buildAuthInfoMap (Constants.ALIPAY_PID, Constants.ALIPAY_APPID, "dyrz_sdk_v1");
            // The string handed to the SDK is the sorted, URL-encoded parameter list followed by
            // "&sign=...", which is computed over the same sorted pairs unencoded, using a key
            // obtained through SSLUtils.des3decode.
            final String info = getAuthInfo (params) + "&" + getSign (params, SSLUtils.des3decode ("com.garlator.dyrz", Constants.RSA_PRIVATE2));

            // AuthTask.auth blocks until the user finishes in Alipay, so it runs on a separate
            // thread and posts its raw result string back to mHandler with what set to 1.
            Runnable authRunnable = new Runnable ()
            {
                @Override
                public void run ()
                {
                    // 构造AuthTask 对象
                    AuthTask authTask = new AuthTask (DyrzHomeActivity.this);

                    // 调用授权接口，获取授权结果
                    String result = authTask.auth (info, true);

                    Message msg = new Message ();
                    msg.what = 1;
                    msg.obj = result;
                    mHandler.sendMessage (msg);
                }
            };

            // 异步调用
            Thread authThread = new Thread (authRunnable);
            authThread.start ();

        }
        catch (Exception e)
        {
            // Any failure while building or signing the request string ends the flow with 3002.
            resultCallBack ("3002", "系统异常", 4, "");
        }
    }


    /**
     * The no-argument Handler is bound to the thread that creates it, here the one constructing
     * the activity, so the SDK result is handled there rather than on the worker thread.
     */
    private Handler mHandler = new Handler ()
    {
        @SuppressWarnings ("unused")
        public void handleMessage (Message msg)
        {
            switch (msg.what)
            {
                // Success needs both resultStatus "9000" and result code "200". Statuses are
                // tested before result codes, so status 6001 together with result code 1005
                // reports cancellation, not a frozen account.
                case 1:
                    AuthResult authResult = new AuthResult ((String) msg.obj, true);
                    String resultStatus = authResult.getResultStatus ();

                    // 判断resultStatus 为“9000”且result_code 为“200”则代表授权成功
                    if (TextUtils.equals (resultStatus, "9000") && TextUtils.equals (authResult.getResultCode (), "200"))
                    {
                        // 获取authCode，上传服务端
                        String authCode = authResult.getAuthCode ();

                        // 继续发送请求到接口
                        authAlipay (authCode);
                    }

                    else if (TextUtils.equals (resultStatus, "4000"))
                    {
                        // Status 4000 is the only case that reports code 2000.
                        resultCallBack ("2000", "请确认支付宝是否安装", 4, "");
                    }

                    else if (TextUtils.equals (resultStatus, "6001"))
                    {
                        resultCallBack ("2001", "用户中途取消", 4, "");
                    }

                    else if (TextUtils.equals (resultStatus, "6002"))
                    {
                        // 6002 reuses code 2001, as do all the remaining failures here; only the
                        // message tells them apart.
                        resultCallBack ("2001", "网络连接出错", 4, "");
                    }

                    else if (TextUtils.equals (authResult.getResultCode (), "1005"))
                    {
                        resultCallBack ("2001", "账户已冻结，如有疑问，请联系支付宝技术支持", 4, "");
                    }

                    else if (TextUtils.equals (authResult.getResultCode (), "202"))
                    {
                        resultCallBack ("2001", "系统异常，请稍后再试或联系支付宝技术支持", 4, "");
                    }

                    else
                    {
                        // 其他错误码都表示授权失败
                        resultCallBack ("2001", resultStatus, 4, "");
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 服务端换取code -- 支付宝账号授权
     *
     * @param auth_code auth_code
     */
    private void authAlipay (String auth_code)
    {
        // Sends the Alipay auth code to the server. The plain query is built, URL-encoded,
        // encrypted with the server certificate and signed with the app key, and both results are
        // posted Base64-encoded.
        try
        {
            if (false)
            {
                throw new JSONException ("error");
            }
            String stringAuthCodePre = "code=";
            String stringAuthCodePost = "&biz_type=" + "token" + "&transaction_id=" + DYRZManager.getInstance ().getTransactionId () + "&client_type=android";
            // For auth code abc and transaction t1 this yields
            // "code=abc&biz_type=token&transaction_id=t1&client_type=android" before encoding.
            String stringAuthCode = stringAuthCodePre + auth_code + stringAuthCodePost;

            // Encryption and signing below both operate on this URL-encoded form, not on the raw
            // query.
            stringAuthCode = URLEncoder.encode (stringAuthCode, "UTF-8");
            String server_cert = "";
            // Debug builds use the test certificate here and the test server URL below, so the
            // request is encrypted for, and the reply verified against, the server that is
            // actually contacted.
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG)
            {
                server_cert = Constants.server_cert_t;
            }else
                server_cert = Constants.server_cert;
            byte[] auth_code_byte = SSLUtils.publicKeyEnc (server_cert, stringAuthCode.getBytes ());
            // The signature covers the URL-encoded plaintext, not the ciphertext.
            byte[] sign = SSLUtils.sign (stringAuthCode.getBytes (), DYRZSDK.getInstance ().getAppKey ());

            String sign_encode = Base64.encodeToString (sign, Base64.DEFAULT);
            // Base64.DEFAULT inserts line breaks, which the later URLEncoder.encode escapes along
            // with '+' and '/'.
            String auth_code_byte_encode = Base64.encodeToString (auth_code_byte, Base64.DEFAULT);

            String url = "";
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG)
            {
                url = Config.server_url_t + Config.server_version + Config.auth_alipay;
            }else
                url = Config.server_url + Config.server_version + Config.auth_alipay;
            // Copied into a final local so that the anonymous callback can verify the reply with
            // the same certificate.
            final String finalServer_cert = server_cert;
            // 向服务端提交请求
            com.garlator.dyrz.api.HttpUtils.getInstance ()
                    .url (url)
                    .addParams ("app_id", DYRZSDK.getInstance ().getAppID ())
                    .addParams ("charset", "UTF-8")
                    .addParams ("channel", "app")
                    .addParams ("sign", URLEncoder.encode (sign_encode, "UTF-8"))
                    .addParams ("sign_alg", "SHA256withRSA")
                    .addParams ("params", URLEncoder.encode (auth_code_byte_encode, "UTF-8"))
                    .addParams ("enc_alg", "RSA")
                    .build ()
                    .connTimeout (120000L)
                    .writeTimeout (12000L)
                    .readTimeout (120000L)
                    .execute (new com.garlator.dyrz.api.HttpUtils.ResultCallback ()
                    {
                        @Override
                        public void onError (Call call, Exception e, int id)
                        {
                            // Every outcome in this exchange reports auth type 4; a network
                            // failure gives 3001.
                            resultCallBack ("3001", "网络异常", 4, "");
                        }

                        @Override
                        public void onResponse (String response, int id)
                        {
                            try {
                                // The whole response body is URL-decoded before JSON parsing.
                                response = URLDecoder.decode (response, "UTF-8");
                                JSONObject object_response = (JSONObject) new JSONTokener (response).nextValue ();
                                JSONObject jsonObject = null;
                                String verify_errInfo = "";
                                String server_cert = finalServer_cert;

                                boolean success = false;
                                // encrypted selects the shape of the reply: true carries an
                                // RSA-encrypted, signed biz_response, while false carries a plain
                                // JSON biz_response with error_code and error_message.
                                boolean encrypted = object_response.getBoolean ("encrypted");

                                if (encrypted)
                                {
                                    String biz_response = object_response.getString ("biz_response");
                                    // biz_response is the Base64 text of the ciphertext, and
                                    // biz_response_sign is the Base64 text of the server's
                                    // signature.
                                    byte[] data = Base64.decode (biz_response, Base64.DEFAULT);
                                    String biz_response_sign = object_response.getString ("biz_response_sign");

                                    byte[] biz_response_sign_byte = Base64.decode (biz_response_sign, Base64.DEFAULT);
                                    // Decrypted with the app key, then checked against the server
                                    // certificate over the decrypted bytes; a mismatch stops with
                                    // 2002 before any JSON is parsed.
                                    byte[] biz_response_byte = SSLUtils.privateKeyDec (data, DYRZSDK.getInstance ().getAppKey ());
                                    if (!SSLUtils.verifySign (server_cert, biz_response_sign_byte, biz_response_byte))
                                    {
                                        resultCallBack ("2002", "验签错误", 4, "");
                                        return;
                                    }
                                    biz_response = new String (biz_response_byte, "UTF-8");
                                    // The decrypted text is itself URL-encoded, so it is decoded a
                                    // second time before parsing.
                                    biz_response = URLDecoder.decode (biz_response, "UTF-8");
                                    jsonObject = (JSONObject) new JSONTokener (biz_response).nextValue ();

                                    // success is read only when verify is 1; any other value is
                                    // turned into a message by Utils.getVerifyErrInfo and reported
                                    // as 2004.
                                    int verify = jsonObject.getInt ("verify");

                                    if (verify == 1)
                                    {
                                        success = jsonObject.getBoolean ("success");
                                        if (success)
                                        {
                                            String code = jsonObject.getString ("code");
                                            // With app trust set, the code goes to
                                            // AuthorityActivity with auth_type 3 and api_auth
                                            // false, and nothing is reported from here. Otherwise
                                            // the code is exchanged directly through authToken
                                            // with auth type 4.
                                            if (DYRZManager.getInstance().getAppTrust())
                                            {
                                                Intent mIntent = new Intent (DyrzHomeActivity.this, AuthorityActivity.class);
                                                Bundle mBundle = new Bundle ();
                                                mBundle.putString ("code", code);
                                                mBundle.putInt ("auth_type", 3);
                                                mBundle.putBoolean ("api_auth", false);
                                                mIntent.putExtras (mBundle);

                                                startActivity (mIntent);
                                            }else {
                                                authToken (code, 4);
                                            }
                                        } else
                                        {
                                            resultCallBack ("2003", "实名认证处理失败", 4, "");
                                        }
                                    }else {
                                        verify_errInfo = Utils.getVerifyErrInfo(verify);
                                        resultCallBack ("2004", verify_errInfo, 4, "");
                                    }
                                } else
                                {
                                    String biz_response = object_response.getString ("biz_response");
                                    jsonObject = (JSONObject) new JSONTokener (biz_response).nextValue ();
                                    String error_code = jsonObject.getString ("error_code");
                                    String error_msg = jsonObject.getString ("error_message");
                                    resultCallBack (error_code, error_msg, 4, "");
                                }

                            }catch (Exception e){
                                // Any decode, crypto or JSON error in the reply, including a
                                // missing key, ends with 3002.
                                resultCallBack ("3002", "系统异常", 4, "");
                            }
                        }
                    });

        }
        catch (JSONException e1)
        {
            resultCallBack ("3003", "数据异常", 4, "");
        }
        catch (Exception e)
        {
            // Failures before the request is sent, such as an encryption or encoding error, report
            // 3002.
            resultCallBack ("3002", "系统异常", 4, "");
        }
    }

    /**
     * 服务端换取access_token
     *
     * @param auth_code auth_code
     */
    private void authToken (String auth_code, final Integer auth_method)
    {
        // Uses the same request envelope as the Alipay exchange, but the plaintext is only
        // "code=<auth_code>", it posts to the auth_token endpoint, and no timeouts are set on the
        // request.
        try
        {
            if (false)
            {
                throw new JSONException ("error");
            }
            String stringAuthCodePre = "code=";
            String stringAuthCode = stringAuthCodePre + auth_code;

            stringAuthCode = URLEncoder.encode (stringAuthCode, "UTF-8");
            String server_cert = "";
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG)
            {
                server_cert = Constants.server_cert_t;
            }else
                server_cert = Constants.server_cert;
            byte[] auth_code_byte = SSLUtils.publicKeyEnc (server_cert, stringAuthCode.getBytes ());
            byte[] sign = SSLUtils.sign (stringAuthCode.getBytes (), DYRZSDK.getInstance ().getAppKey ());

            String sign_encode = Base64.encodeToString (sign, Base64.DEFAULT);
            String auth_code_byte_encode = Base64.encodeToString (auth_code_byte, Base64.DEFAULT);

            String url = "";
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG)
            {
                url = Config.server_url_t + Config.server_version + Config.auth_token;
            }else
                url = Config.server_url + Config.server_version + Config.auth_token;
            final String finalServer_cert = server_cert;
            // 向服务端提交请求
            com.garlator.dyrz.api.HttpUtils.getInstance ()
                    .url (url)
                    .addParams ("app_id", DYRZSDK.getInstance ().getAppID ())
                    .addParams ("charset", "UTF-8")
                    .addParams ("channel", "app")
                    .addParams ("sign", URLEncoder.encode (sign_encode, "UTF-8"))
                    .addParams ("sign_alg", "SHA256withRSA")
                    .addParams ("params", URLEncoder.encode (auth_code_byte_encode, "UTF-8"))
                    .addParams ("enc_alg", "RSA")
                    .build ()
                    .execute (new com.garlator.dyrz.api.HttpUtils.ResultCallback ()
                    {
                        @Override
                        public void onError (Call call, Exception e, int id)
                        {
                            // auth_method is carried into every result from this exchange, so the
                            // caller decides which auth type is reported.
                            resultCallBack ("3001", "网络异常", auth_method, "");
                        }

                        @Override
                        public void onResponse (String response, int id)
                        {
                            try {
                                response = URLDecoder.decode (response, "UTF-8");
                                JSONObject object_response = (JSONObject) new JSONTokener (response).nextValue ();
                                JSONObject jsonObject = null;
                                String server_cert = finalServer_cert;

                                boolean success = false;
                                boolean encrypted = object_response.getBoolean ("encrypted");

                                if (encrypted)
                                {
                                    String biz_response = object_response.getString ("biz_response");
                                    byte[] data = Base64.decode (biz_response, Base64.DEFAULT);
                                    String biz_response_sign = object_response.getString ("biz_response_sign");

                                    byte[] biz_response_sign_byte = Base64.decode (biz_response_sign, Base64.DEFAULT);
                                    byte[] biz_response_byte = SSLUtils.privateKeyDec (data, DYRZSDK.getInstance ().getAppKey ());
                                    if (!SSLUtils.verifySign (server_cert, biz_response_sign_byte, biz_response_byte))
                                    {
                                        resultCallBack ("2002", "验签错误", auth_method, "");
                                        return;
                                    }
                                    biz_response = new String (biz_response_byte, "UTF-8");
                                    biz_response = URLDecoder.decode (biz_response, "UTF-8");
                                    jsonObject = (JSONObject) new JSONTokener (biz_response).nextValue ();

                                    // Unlike the Alipay exchange, there is no verify field here;
                                    // success alone chooses between the token and 2003.
                                    success = jsonObject.getBoolean ("success");
                                    if (success)
                                    {
                                        String access_token = jsonObject.getString ("access_token");
                                        // The one success report in this file: code "0" together
                                        // with the access token.
                                        resultCallBack ("0", "认证成功", auth_method, access_token);

                                    } else
                                    {
                                        resultCallBack ("2003", "实名认证处理失败", auth_method, "");
                                    }
                                } else
                                {
                                    String biz_response = object_response.getString ("biz_response");
                                    jsonObject = (JSONObject) new JSONTokener (biz_response).nextValue ();
                                    String error_code = jsonObject.getString ("error_code");
                                    String error_msg = jsonObject.getString ("error_message");
                                    // Unencrypted replies pass the server's own error_code and
                                    // error_message straight to the listener.
                                    resultCallBack (error_code, error_msg, auth_method, "");
                                }

                            }catch (Exception e){
                                resultCallBack ("3002", "系统异常", auth_method, "");
                            }
                        }
                    });

        }
        catch (JSONException e1)
        {
            resultCallBack ("3003", "数据异常", auth_method, "");
        }
        catch (Exception e)
        {
            resultCallBack ("3002", "系统异常", auth_method, "");
        }
    }

    /**
     * 构造支付宝授权 Map
     *
     * @param pid     pid
     * @param appId   appId
     * @param targetId target_id
     * @return Map<String, String>
     */
    private Map<String, String> buildAuthInfoMap (String pid, String appId, String targetId)
    {
        // Only pid, appId and targetId vary between calls; getAuthInfo and getSign both read this
        // same map, so the signed text matches the one sent.
        Map<String, String> keyValues = new HashMap<> ();

        // 服务接口名称， 固定值
        keyValues.put ("apiname", "com.alipay.account.auth");

        // 服务接口名称， 固定值
        keyValues.put ("method", "alipay.open.auth.sdk.code.get");

        // 商户签约拿到的app_id
        keyValues.put ("app_id", appId);

        // 应用名称
        keyValues.put ("app_name", "mc");

        // 业务类型， 固定值
        keyValues.put ("biz_type", "openservice");

        // 商户签约拿到的pid
        keyValues.put ("pid", pid);

        // 产品码，常量：APP_FAST_LOGIN
        keyValues.put ("product_id", "APP_FAST_LOGIN");

        // 授权范围，此值固定为kuaijie
        keyValues.put ("scope", "kuaijie");

        // 商户唯一标识
        keyValues.put ("target_id", targetId);

        // 授权类型，授权码：AUTHACCOUNT；用户ID：AUTHUSER
        keyValues.put ("auth_type", "AUTHACCOUNT");

        // 签名类型
        keyValues.put ("sign_type", "RSA2");

        return keyValues;
    }

    /**
     * 按key排序拼接授权信息字符串
     *
     * @param keyValues 授权参数 Map
     * @return String
     */
    private String getAuthInfo (Map<String, String> keyValues)
    {
        // Keys are sorted so that both the sent string and the signed string use the same order,
        // e.g. apiname, app_id, app_name, auth_type, biz_type, method, pid, product_id, scope,
        // sign_type, target_id.
        List<String> keys = new ArrayList<> (keyValues.keySet ());
        // key排序
        Collections.sort (keys);

        StringBuilder authInfo = new StringBuilder ();
        // 拼接格式为 "key=value&key=value…"
        for (int i = 0; i < keys.size () - 1; i++)
        {
            String key = keys.get (i);
            // Values are URL-encoded in the sent string: "alipay.open.auth.sdk.code.get" stays
            // unchanged, while a value containing a space or '&' would be escaped.
            String pair = getPair (key, keyValues.get (key), true);
            authInfo.append (pair).append ("&");
        }

        String tailKey = keys.get (keys.size () - 1);
        String tailValue = keyValues.get (tailKey);
        String tailPair = getPair (tailKey, tailValue, true);
        authInfo.append (tailPair);

        return authInfo.toString ();
    }

    /**
     * 创建键值对字符串
     *
     * @param key       key
     * @param value     value
     * @param needEncode 是否URL编码
     * @return 键值对形式字符串
     */
    private String getPair (String key, String value, boolean needEncode)
    {
        // Produces "key=value". With needEncode set, the value is URL-encoded as UTF-8, and the
        // raw value is used if that charset is unsupported.
        StringBuilder sb = new StringBuilder ();
        sb.append (key).append ("=");
        if (needEncode)
        {
            try
            {
                sb.append (URLEncoder.encode (value, "UTF-8"));
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace ();
                sb.append (value);
            }
        }
        else
        {
            sb.append (value);
        }
        return sb.toString ();
    }

    /**
     * 对授权参数信息进行签名
     *
     * @param keyValues  授权参数 Map
     * @param privateKey privateKey
     * @return String
     */
    private String getSign (Map<String, String> keyValues, String privateKey)
    {
        // Sorts and joins the same pairs as getAuthInfo but leaves the values unencoded, so the
        // signature covers the raw values while the sent string carries encoded ones.
        List<String> keys = new ArrayList<> (keyValues.keySet ());
        // key排序
        Collections.sort (keys);

        StringBuilder authInfo = new StringBuilder ();
        for (int i = 0; i < keys.size () - 1; i++)
        {
            String key = keys.get (i);
            String pair = getPair (key, keyValues.get (key), false);
            authInfo.append (pair).append ("&");
        }

        String tailKey = keys.get (keys.size () - 1);
        String tailValue = keyValues.get (tailKey);
        String tailPair = getPair (tailKey, tailValue, false);
        authInfo.append (tailPair);

        // The signature is URL-encoded because it is appended to the query string as its last
        // parameter.
        String oriSign = SSLUtils.sign (authInfo.toString (), privateKey, true);
        String encodedSign = "";
        try
        {
            encodedSign = URLEncoder.encode (oriSign, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace ();
        }

        // If encoding failed, encodedSign stays empty and only "sign=" is returned.
        return "sign=" + encodedSign;
    }

    // 结果回调处理
    private  void resultCallBack(String code, String msg, Integer auth_type, String token){
        // Closes the tracked activities first and then delivers one DYRZResultBean to the listener
        // from DYRZManager, so each call ends the whole flow.
        ActivityManager.getInstance ().closeAllActivity ();

        DYRZResultBean mResult = new DYRZResultBean ();
        mResult.setCode (code);
        mResult.setMsg (msg);
        mResult.setAuthType (auth_type);
        mResult.setToken (token);

        DYRZManager.getInstance ().getDyrzResult ().dyrzResultCallBack (mResult);

    }

    @Override
    protected void onPause ()
    {
        super.onPause ();

        // Deregisters only when the screen is really going away, not on a pause such as opening a
        // child screen.
        if (isFinishing ())
        {
            ActivityManager.getInstance ().closeActivity (getLocalClassName ());
        }
    }
}
