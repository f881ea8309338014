/*
 * Runs eID real-name authentication over NFC. While in the foreground, the activity receives tag
 * intents through foreground dispatch, builds a card reader from the tag's IsoDep and asks for a
 * PIN. The confirmed PIN is posted to mHandler, which reads the card fields, has the card sign a
 * fresh challenge, and opens IDCardActivity to collect the name and ID number. onActivityResult
 * then calls authEID, which sends a request encrypted with the server certificate and signed with
 * the app key. A successful reply either opens AuthorityActivity or calls authToken to trade the
 * returned code for an access token. mEidInfoBean accumulates data across these steps, and
 * resultCallBack ends the flow and reports the outcome.
 */
package com.garlator.dyrz.ui;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import okhttp3.Call;

import com.garlator.dyrz.DYRZResultBean;
import com.garlator.dyrz.DYRZSDK;
import com.garlator.dyrz.bean.EidInfoBean;
import com.garlator.dyrz.config.Config;
import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.model.DYRZManager;
import com.garlator.dyrz.utils.ActivityManager;
import com.garlator.dyrz.utils.MResource;
import com.garlator.dyrz.utils.SSLUtils;
import com.garlator.dyrz.utils.T;
import com.garlator.dyrz.utils.Utils;
import com.garlator.dyrz.api.HttpUtils;
import com.garlator.dyrz.api.HttpUtils.ResultCallback;
import com.lannenex.eid.EidCardReader;
import com.lannenex.eid.EidCardReaderFactory;
import com.lannenex.eid.EidException;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NFCActivity extends BaseActivity {
    /**
     * Message "what" codes posted from the PIN dialog to mHandler. The complete code starts card
     * reading and signing; the error code only shows a short message.
     */
    private static final int MSG_PIN_COMPLETE = 1000;

    private static final int MSG_PIN_ERROR = 1001;

    /**
     * Null when the device has no adapter. onResume and onPause check for null before enabling or
     * disabling dispatch.
     */
    private NfcAdapter mNFCAdapter;

    /**
     * Reopens this same activity with FLAG_ACTIVITY_SINGLE_TOP, so a discovered tag is delivered
     * to onNewIntent of the running instance instead of starting a new one.
     */
    private PendingIntent mPendingIntent;

    /**
     * Tech lists passed to enableForegroundDispatch. Each inner array is one alternative, so a tag
     * offering any one of IsoDep, NfcV or NfcF is dispatched, although onNewIntent only asks the
     * tag for IsoDep.
     */
    public static String[][] TECHLISTS;

    /**
     * A single filter for ACTION_TECH_DISCOVERED with a wildcard MIME type. The IntentFilter
     * constructor that takes a type declares MalformedMimeTypeException, which is why this sits
     * inside a try block.
     */
    public static IntentFilter[] FILTERS;

    /**
     * Set for each tapped card in onNewIntent and read later by the handler; it must be non-null
     * by the time MSG_PIN_COMPLETE is handled.
     */
    private EidCardReader mEidCard;

    /**
     * PIN typed in the dialog, handed to the card's sign call in the handler.
     */
    private String mPin;

    /**
     * Filled in two stages: issuer fields, challenge and card signature in the handler, then name
     * and ID number in onActivityResult, before authEID sends all of them.
     */
    private EidInfoBean mEidInfoBean = new EidInfoBean();

    /**
     * Shown at the start of authEID and dismissed on every ending path of both authEID and
     * authToken. authToken does not open its own dialog; it reuses the one authEID left showing.
     */
    private ProgressDialog mProgressDlg = null;

    static {
        try {
            TECHLISTS = new String[][]{
                    new String[]{IsoDep.class.getName()},
                    new String[]{NfcV.class.getName()},
                    new String[]{NfcF.class.getName()}
            };

            FILTERS = new IntentFilter[]{
                    new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED, "*/*")
            };

        } catch (Exception e) {
        }
    }

    /**
     * Builds a query-style string of the eID fields plus the manager's transaction id, URL-encodes
     * it, encrypts it with the server certificate and signs it with the app key. Both results are
     * sent as Base64 and then URL-encoded form parameters, and the reply is handled asynchronously
     * in the callback.
     */
    private void authEID(EidInfoBean eidInfo) {
        mProgressDlg = ProgressDialog.show(this, "", "认证中...", true);
        try {
            String plainData = "name=" + eidInfo.getUserName() + "&id_card=" + eidInfo.getIdNo()
                    + "&eid_issuer=" + eidInfo.getEidIssuer() + "&eid_issuer_sn="
                    + eidInfo.getEidIssuerSn() + "&eid_sn=" + eidInfo.getEidSn()
                    + "&data_to_sign=" + eidInfo.getDataToSign() + "&eid_sign="
                    + eidInfo.getEidSign() + "&transaction_id="
                    + DYRZManager.getInstance().getTransactionId();
            // Encoding the whole string also escapes the '=' and '&' separators, so the server
            // receives a single encoded blob. For example, "name=A&id_card=1" becomes
            // "name%3DA%26id_card%3D1". The same bytes are both encrypted and signed.
            plainData = URLEncoder.encode(plainData, "UTF-8");
            String server_cert = "";
            // A debug build selects the test certificate here and the test server URL below; the
            // two choices must stay in step, or replies signed by one server would be checked
            // against the other's certificate.
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                server_cert = Constants.server_cert_t;
            } else {
                server_cert = Constants.server_cert;
            }
            // getBytes() uses the platform default charset. Because plainData is URL-encoded ASCII
            // at this point, the bytes are the same under any ASCII-compatible charset.
            byte[] encryptedData = SSLUtils.publicKeyEnc(server_cert,
                    plainData.getBytes());
            byte[] sign = SSLUtils.sign(plainData.getBytes(), DYRZSDK
                    .getInstance().getAppKey());
            // Base64.DEFAULT can insert line breaks, so both strings are URL-encoded again before
            // being added as form parameters.
            final String signStr = Base64.encodeToString(sign, Base64.DEFAULT);
            final String encryptStr = Base64.encodeToString(encryptedData,
                    Base64.DEFAULT);

            String url = (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) ? Config.server_url_t
                    : Config.server_url;

            // Final copy, so the anonymous callback can verify the reply against the same
            // certificate that was used to encrypt the request.
            final String server_cert_new = server_cert;
            HttpUtils.getInstance()
                    .url(url + Config.server_version + Config.auth_eid)
                    .addParams("app_id", DYRZSDK.getInstance().getAppID())
                    .addParams("charset", "UTF-8")
                    .addParams("channel", "app")
                    .addParams("sign", URLEncoder.encode(signStr, "UTF-8"))
                    .addParams("sign_alg", "SHA256withRSA")
                    .addParams("params", URLEncoder.encode(encryptStr, "UTF-8"))
                    .addParams("enc_alg", "RSA").build()
                    .execute(new ResultCallback() {

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            mProgressDlg.dismiss();
                            resultCallBack("3001", "网络异常", "");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            String decodeStr = "";
                            try {
                                // The response body is URL-encoded JSON. Its "encrypted" flag
                                // chooses between decrypting a signed business payload and reading
                                // a plain error payload.
                                decodeStr = URLDecoder.decode(response, "UTF-8");
                                JSONObject responseObject = (JSONObject) new JSONTokener(
                                        decodeStr).nextValue();
                                Boolean encrypted = responseObject
                                        .getBoolean("encrypted");
                                if (encrypted) {
                                    String bizResponse = responseObject
                                            .getString("biz_response");
                                    String bizResponseSign = responseObject
                                            .getString("biz_response_sign");
                                    byte[] bizResponseEnc = Base64.decode(
                                            bizResponse, Base64.DEFAULT);
                                    // Decrypts with the app key, then verifies the server's
                                    // signature over the decrypted bytes using the server
                                    // certificate. A mismatch ends the flow with code 2002 before
                                    // the payload is parsed.
                                    byte[] decryptedData = SSLUtils
                                            .privateKeyDec(bizResponseEnc,
                                                    DYRZSDK.getInstance()
                                                            .getAppKey());
                                    byte[] bizResponseSignDecode = Base64
                                            .decode(bizResponseSign,
                                                    Base64.DEFAULT);
                                    boolean isEqualSign = SSLUtils.verifySign(
                                            server_cert_new,
                                            bizResponseSignDecode, decryptedData);
                                    if (!isEqualSign) {
                                        mProgressDlg.dismiss();
                                        resultCallBack("2002", "验签错误", "");
                                        return;
                                    }
                                    // The decrypted bytes are UTF-8 text holding URL-encoded JSON,
                                    // mirroring how the request was encoded.
                                    String decryptedStr = new String(decryptedData,
                                            "UTF-8");
                                    String decryptedJson = URLDecoder.decode(
                                            decryptedStr, "UTF-8");
                                    JSONObject responseObject1 = (JSONObject) new JSONTokener(
                                            decryptedJson).nextValue();
                                    // verify must equal 1. Any other value is turned into a
                                    // message by Utils.getVerifyErrInfo and ends the flow with
                                    // 2004. This check runs before "success", so a failed
                                    // verification is reported even if success were true.
                                    int verify = responseObject1.getInt("verify");
                                    if (verify != 1) {
                                        mProgressDlg.dismiss();
                                        String info = Utils
                                                .getVerifyErrInfo(verify);
                                        resultCallBack("2004", info, "");
                                        return;
                                    }
                                    boolean success = responseObject1
                                            .getBoolean("success");
                                    if (!success) {
                                        mProgressDlg.dismiss();
                                        resultCallBack("2003", "实名认证处理失败", "");
                                        return;
                                    }
                                    String code = responseObject1
                                            .getString("code");
                                    // With app trust set, the code is handed to AuthorityActivity
                                    // with auth type 6, and this callback makes no result call of
                                    // its own. Otherwise the code is exchanged for a token here,
                                    // and the progress dialog stays visible until authToken
                                    // finishes.
                                    if (DYRZManager.getInstance().getAppTrust()) {
                                        mProgressDlg.dismiss();
                                        Intent i = new Intent(
                                                NFCActivity.this,
                                                AuthorityActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("code", code);
                                        bundle.putInt("auth_type", 6);
                                        bundle.putBoolean("api_auth", false);
                                        i.putExtras(bundle);
                                        startActivity(i);
                                    } else {
                                        authToken(code);
                                    }
                                } else {
                                    // Unencrypted replies carry error_code and error_message
                                    // inside a JSON string in biz_response, and these are
                                    // forwarded unchanged as the result.
                                    mProgressDlg.dismiss();
                                    String bizResponse = responseObject
                                            .getString("biz_response");
                                    JSONObject responseObject1 = (JSONObject) new JSONTokener(
                                            bizResponse).nextValue();
                                    String error_code = responseObject1
                                            .getString("error_code");
                                    String error_message = responseObject1
                                            .getString("error_message");
                                    resultCallBack(error_code, error_message,
                                            "");
                                }
                            } catch (Exception e) {
                                // Decoding, JSON or crypto failures inside the callback, including
                                // a missing key, all map to code 3002.
                                mProgressDlg.dismiss();
                                resultCallBack("3002", "系统异常", "");
                            }

                        }
                    });
        } catch (Exception e) {
            // Failures while building the request (encoding, encrypting, signing) also end with
            // 3002. The dialog was already shown at the top of the method, so it is there to
            // dismiss.
            mProgressDlg.dismiss();
            resultCallBack("3002", "系统异常", "");
        }

    }

    /**
     * Second step of the exchange. It uses the same envelope as authEID with only "code=..." as
     * the plain data and posts to the auth_token endpoint; on success it reports code "0" together
     * with the access token.
     */
    private void authToken(String code) {
        try {
            String plainData = "code=" + code;
            // For example, code "abc" gives "code=abc", which is encoded to "code%3Dabc" before
            // encryption and signing.
            plainData = URLEncoder.encode(plainData, "UTF-8");
            String server_cert = "";
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                server_cert = Constants.server_cert_t;
            } else {
                server_cert = Constants.server_cert;
            }
            byte[] encryptedData = SSLUtils.publicKeyEnc(server_cert,
                    plainData.getBytes());
            byte[] sign = SSLUtils.sign(plainData.getBytes(), DYRZSDK
                    .getInstance().getAppKey());
            final String signStr = Base64.encodeToString(sign, Base64.DEFAULT);
            final String encryptStr = Base64.encodeToString(encryptedData,
                    Base64.DEFAULT);

            String url = (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) ? Config.server_url_t
                    : Config.server_url;

            final String server_cert_new = server_cert;
            HttpUtils.getInstance()
                    .url(url + Config.server_version + Config.auth_token)
                    .addParams("app_id", DYRZSDK.getInstance().getAppID())
                    .addParams("charset", "UTF-8")
                    .addParams("channel", "app")
                    .addParams("sign", URLEncoder.encode(signStr, "UTF-8"))
                    .addParams("sign_alg", "SHA256withRSA")
                    .addParams("params", URLEncoder.encode(encryptStr, "UTF-8"))
                    .addParams("enc_alg", "RSA").build()
                    .execute(new ResultCallback() {

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            mProgressDlg.dismiss();
                            resultCallBack("3001", "网络异常", "");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            String decodeStr = "";
                            try {
                                decodeStr = URLDecoder.decode(response, "UTF-8");
                                JSONObject responseObject = (JSONObject) new JSONTokener(
                                        decodeStr).nextValue();
                                Boolean encrypted = responseObject
                                        .getBoolean("encrypted");
                                // Same decrypt-then-verify sequence as in authEID, but this
                                // payload has no verify field; only success and access_token are
                                // read.
                                if (encrypted) {
                                    String bizResponse = responseObject
                                            .getString("biz_response");
                                    String bizResponseSign = responseObject
                                            .getString("biz_response_sign");
                                    byte[] bizResponseEnc = Base64.decode(
                                            bizResponse, Base64.DEFAULT);
                                    byte[] decryptedData = SSLUtils
                                            .privateKeyDec(bizResponseEnc,
                                                    DYRZSDK.getInstance()
                                                            .getAppKey());
                                    byte[] bizResponseSignDecode = Base64
                                            .decode(bizResponseSign,
                                                    Base64.DEFAULT);
                                    boolean isEqualSign = SSLUtils.verifySign(
                                            server_cert_new,
                                            bizResponseSignDecode, decryptedData);
                                    if (!isEqualSign) {
                                        mProgressDlg.dismiss();
                                        resultCallBack("2002", "验签错误", "");
                                        return;
                                    }
                                    String decryptedStr = new String(decryptedData,
                                            "UTF-8");
                                    String decryptedJson = URLDecoder.decode(
                                            decryptedStr, "UTF-8");
                                    JSONObject responseObject1 = (JSONObject) new JSONTokener(
                                            decryptedJson).nextValue();
                                    boolean success = responseObject1
                                            .getBoolean("success");
                                    if (!success) {
                                        mProgressDlg.dismiss();
                                        resultCallBack("2003", "实名认证处理失败", "");
                                        return;
                                    }
                                    // Success path: the dialog is dismissed and result "0" carries
                                    // the access token. Every failure result passes an empty token
                                    // instead.
                                    mProgressDlg.dismiss();
                                    String token = responseObject1
                                            .getString("access_token");
                                    resultCallBack("0", "认证成功", token);
                                } else {
                                    mProgressDlg.dismiss();
                                    String bizResponse = responseObject
                                            .getString("biz_response");
                                    JSONObject responseObject1 = (JSONObject) new JSONTokener(
                                            bizResponse).nextValue();
                                    String error_code = responseObject1
                                            .getString("error_code");
                                    String error_message = responseObject1
                                            .getString("error_message");
                                    resultCallBack(error_code, error_message,
                                            "");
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
     * Closes every activity registered with ActivityManager, this one included, before handing the
     * bean to the host's result callback, so each call ends the whole flow. The auth type is
     * always 6 here.
     */
    private void resultCallBack(String code, String msg, String access_token) {
        ActivityManager.getInstance().closeAllActivity();
        DYRZResultBean dyrzResultBean = new DYRZResultBean();
        dyrzResultBean.setCode(code);
        dyrzResultBean.setMsg(msg);
        dyrzResultBean.setAuthType(6);
        dyrzResultBean.setToken(access_token);
        DYRZManager.getInstance().getDyrzResult()
                .dyrzResultCallBack(dyrzResultBean);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the activity,
     * which is the main thread. Card reads and signing therefore run synchronously inside
     * handleMessage.
     */
    protected Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case MSG_PIN_COMPLETE: {
                        // The card info is JSON with eid_issuer, eid_sn and eid_issuer_sn. A
                        // missing key throws JSONException, which the catch below reports as 3002.
                        String strCardInfo = mEidCard.getCardInfo();
                        JSONObject jsnObj = new JSONObject(strCardInfo);
                        mEidInfoBean.setEidIssuer(jsnObj.getString("eid_issuer"));
                        mEidInfoBean.setEidSn(jsnObj.getString("eid_sn"));
                        mEidInfoBean.setEidIssuerSn(jsnObj
                                .getString("eid_issuer_sn"));
                        String dataSign = UUID.randomUUID().toString();
                        String biz_time = Utils.getBizTime();
                        String randomData = Utils.getRandom16Number();
                        // The challenge takes the form "bizTime:random16:uuid", so each attempt
                        // signs fresh data. The same bytes are stored as Base64 with no wrapping
                        // as data_to_sign, so the server gets exactly what the card signed.
                        dataSign = biz_time + ":" + randomData + ":" + dataSign;
                        byte[] dataToSign = dataSign.getBytes("UTF-8");
                        mEidInfoBean.setDataToSign(Base64.encodeToString(
                                dataToSign, Base64.NO_WRAP));
                        // The card signs the exact bytes stored above, using the PIN. If reading
                        // or signing throws, the catch below ends the flow with 3002.
                        byte[] eidSign = mEidCard.sign(mPin, dataToSign, 20);
                        mEidInfoBean.setEidSign(Base64.encodeToString(eidSign,
                                Base64.NO_WRAP));
                        Intent i = new Intent(NFCActivity.this,
                                IDCardActivity.class);
                        // IDCardActivity collects the name and ID number. The flow resumes in
                        // onActivityResult, which does not check the request code.
                        startActivityForResult(i, 0);
                        break;
                    }
                    case MSG_PIN_ERROR:
                        // Only a message is shown; no result is reported, so the flow stays open.
                        T.showShort(NFCActivity.this, "密码输入错误!");
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // Any failure while reading the card or signing ends the whole flow through
                // resultCallBack with code 3002.
                T.showShort(NFCActivity.this, "系统异常!");
                resultCallBack("3002", "系统异常", "");
            }
        }
    };

    /**
     * The layout, view id and title are resolved by resource name through MResource, so those
     * names must exist in the app's resources. The confirm button reads the PIN and posts a
     * message to mHandler rather than doing the card work inside the click handler.
     */
    private void showPinDialog() {
        final View v = LayoutInflater.from(this).inflate(
                MResource.getIdByName(this, "layout", "layout_pin_dlg"), null);
        final EditText etPin = (EditText) v.findViewById(MResource.getIdByName(
                this, "id", "id_et_pin"));
        new AlertDialog.Builder(this)
                .setView(v)
                .setTitle(
                        MResource.getIdByName(this, "string",
                                "app_name"))
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPin = etPin.getText().toString();
                        Message msg = new Message();
                        // A blank entry posts MSG_PIN_ERROR. Any non-empty text goes on to
                        // signing.
                        if (mPin != null && !"".equals(mPin)) {
                            msg.what = MSG_PIN_COMPLETE;
                            mHandler.sendMessage(msg);
                        } else {
                            msg.what = MSG_PIN_ERROR;
                            mHandler.sendMessage(msg);
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    // Cancel only closes the dialog; mEidCard stays set and no result is reported.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create().show();
    }

    @Override
    protected void setContentView() {
        // The layout is looked up by name through MResource rather than through a generated R
        // constant.
        setContentView(MResource.getIdByName(this, "layout", "activity_nfc"));
    }

    @Override
    protected void initializeData() {
        // Registers under its local class name so that closeAllActivity in resultCallBack and
        // closeActivity in onPause can find it.
        ActivityManager.getInstance().putActivity(getLocalClassName(), this);
        mNFCAdapter = NfcAdapter.getDefaultAdapter(this);

        // Both the missing-adapter and the disabled-adapter cases finish without reporting a
        // result. mPendingIntent is created only when the adapter exists and is enabled.
        if (mNFCAdapter == null) {
            T.showShort(this, "手机有NFC模块，但是NFC功能没有启用");
            finish();
        } else if (mNFCAdapter != null && !mNFCAdapter.isEnabled()) {
            T.showShort(this, "手机有NFC模块，但是NFC功能没有启用");
            finish();
        } else {
            mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(
                    this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                    0);
        }
    }

    @Override
    protected void initializeViews() {
        showTitle("实名认证");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Foreground dispatch may only be active while the activity is in the foreground, so it is
        // enabled here and disabled in onPause.
        if (mNFCAdapter != null) {
            mNFCAdapter.enableForegroundDispatch(this, mPendingIntent,
                    FILTERS, TECHLISTS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK continues the flow. The returned intent is expected to carry the extras
        // "name" and "idcard", which complete the bean before authEID is called.
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String name = bundle.getString("name");
            String idcard = bundle.getString("idcard");
            mEidInfoBean.setUserName(name);
            mEidInfoBean.setIdNo(idcard);
            authEID(mEidInfoBean);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Tags arrive here through the foreground-dispatch PendingIntent, which reuses this
            // instance because of SINGLE_TOP.
            Tag myTag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

            if (myTag != null) {
                // IsoDep.get returns null for a tag that lacks IsoDep, for example one matched
                // only through NfcV or NfcF; that null is passed to the factory as it is.
                IsoDep isoDep = IsoDep.get(myTag);
                try {
                    mEidCard = EidCardReaderFactory.create(isoDep);

                    if (mEidCard == null) {
                        T.showShort(this, "读取EID失败!");
                        finishActivity();
                    } else if (!mEidCard.isAvailable()) {
                        T.showShort(this, "您的EID还没有激活，请到营业厅进行激活操作!");
                        finishActivity();
                    } else {
                        showPinDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    T.showShort(this, "系统异常!");
                    finishActivity();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mNFCAdapter != null) {
            mNFCAdapter.disableForegroundDispatch(this);
        }

        // Unregisters from ActivityManager only when the activity is actually finishing, not on
        // every pause.
        if (isFinishing()) {
            ActivityManager.getInstance().closeActivity(getLocalClassName());
        }
    }

}
