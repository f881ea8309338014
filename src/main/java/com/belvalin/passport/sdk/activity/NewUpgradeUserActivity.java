/*
 * Collects a user's real name and ID number, checks them locally, then verifies them with the
 * server before handing off to a certification flow chosen by the loginType extra. Server calls
 * run on background threads and post their response strings back to uiHandler, where what 0
 * carries the ID-number check and what 1 carries the CA identity check. A successful ID check
 * leads to gotoCertification. That method either starts an Alipay or ID-photo flow directly or,
 * for the face type, runs the CA check and then starts face certification with the returned
 * requestToken. Errors reach the static certificationCallBack through doRong, so it must be set
 * before this screen opens; a broadcast clears both fields, and a returning intent's URI can
 * complete a ZM certification.
 */
package com.belvalin.passport.sdk.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.belvalin.passport.sdk.auth.CertificationCallBack;
import com.belvalin.passport.sdk.certification.AlipayCertification;
import com.belvalin.passport.sdk.certification.FaceCertification;
import com.belvalin.passport.sdk.certification.IdPhotoCertification;
import com.belvalin.passport.sdk.certification.ZMCertification;
import com.belvalin.passport.sdk.config.WPCertificationType;
import com.belvalin.passport.sdk.dialog.PassportAlertDialog;
import com.belvalin.passport.sdk.request.ServerRequests;
import com.belvalin.passport.sdk.utils.ChineseUtils;
import com.belvalin.passport.sdk.utils.DesCipher;
import com.belvalin.passport.sdk.utils.Logger;
import com.belvalin.passport.sdk.utils.NativeUtil;

import java.util.HashMap;

/**
 * @description:升级用户界面
 */
public class NewUpgradeUserActivity  extends BaseActivity{
    private final int REQUEST_CODE_PHOTO=100;
    /**
     * These start as the extras passed by the caller. On a valid submit, realname and idcard are
     * replaced with the trimmed field text, and all three are then sent to the server and to the
     * certification flows.
     */
    String idcard,realname,userId;
    Button btnConfrim_submit;
    EditText et_realName,et_idCard;
    private PassportAlertDialog dialog = null;
    String cloudOauthToken;
    ProgressDialog mProgressDialog;
    private int loginType;
    private  BroadcastReceiver myBroadcastReceiver;
    private String mobile;
    private String userName;
    private ImageView mBackButton;
    /**
     * Shared across instances and built lazily by getDESUtil; it stays null while building it
     * fails.
     */
    private static DesCipher desUtil=null;
    private ZMCertification zmCertification;

    /**
     * Static, so it must be assigned before the activity starts; doRong reports to it, and each
     * certification flow started here receives it.
     */
    public static CertificationCallBack certificationCallBack ;

    /**
     * Built during construction on the main thread, so messages posted from the worker threads are
     * handled on the UI thread. msg.obj is the raw response string, or null when the request
     * returned nothing.
     */
    public Handler uiHandler=new Handler(){
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch(msg.what){
                case 0:
                    doAfterCheckIdCardCertification(msg);
                    break;
                case 1:
                    doAfterCheckIDFromCA(msg);
                    break;
            }
        }
    };
    /**
     * Reads the caller's extras, wires up the views and registers the clear-fields receiver.
     * findViews must run before setViews, because setViews uses the view fields that findViews
     * fills.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is looked up by name at run time, so the host app must provide a layout
        // resource with this name.
        setContentView(getResources().getIdentifier("sdk_activity_new_upgrade_userinfo","layout",getPackageName()));
        mobile = getIntent().getStringExtra("mobile");
        userName = getIntent().getStringExtra("userName");
        userId = getIntent().getStringExtra("userId");
        realname = getIntent().getStringExtra("realname");
        idcard = getIntent().getStringExtra("idcard");
        Logger.logVerbose("NewUpgradeUserActivity mobile"+mobile);
        Logger.logVerbose("NewUpgradeUserActivity userName"+userName);
        Logger.logVerbose("NewUpgradeUserActivity userId"+userId);
        Logger.logError("certificationCallBack="+certificationCallBack);
        findViews();
        setViews();

        // The receiver is registered after setViews has attached the text watchers. Clearing the
        // fields therefore also hides the clear icons and disables the submit button through
        // checkButtonStatus.
        if (myBroadcastReceiver == null) {
            myBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    et_realName.setText("");
                    et_idCard.setText("");
                    et_realName.setFocusable(true);
                    et_realName.requestFocus();
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("alipayCertification_clear_editText_content");
            // Paired with the unregister in onDestroy, so the receiver lives only as long as this
            // activity.
            registerReceiver(myBroadcastReceiver, intentFilter);
        }
    }

    @Override
    protected void onDestroy() {
        if (myBroadcastReceiver != null) {
            unregisterReceiver(myBroadcastReceiver);
        }
        super.onDestroy();
    }

    /**
     * Handles a URI that brings a ZM certification result back to this activity; intents without
     * data are ignored.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Uri uri = intent.getData();
        if (uri != null) {
            String query = uri.getQuery();
            // The JSON starts after a fixed 12-character prefix in the query, so shorter queries
            // carry nothing to read.
            if (query == null || query.length() < 12) {
                return;
            }
            int end = query.indexOf("&");
            // Takes the text from index 12 up to the first '&', or to the end when there is no '&'
            // or the first one lies before index 12. For a 30-character query whose first '&' is
            // at 25, characters 12 to 24 are parsed.
            String result = query.substring(12, end < 12 ? query.length() : end);
            JSONObject jsonObject = JSONObject.parseObject(result);
            if(jsonObject.containsKey("passed")){
                // A false passed shows the server's failed_reason; any other value continues the
                // ZM flow with the cloud token read in setViews.
                if(jsonObject.getBoolean("passed")==false){
                    toast.showToast(this,jsonObject.getString("failed_reason"));
                }
                else{
                    zmCertification = new ZMCertification(this,cloudOauthToken);
                    zmCertification.zmAuthCallBack(userId,certificationCallBack);
                }
            }
        }
    }

    /**
     * Creates the cipher from the native server key once and reuses it. If construction throws,
     * null is returned and the next call tries again.
     */
    public static DesCipher getDESUtil(Context context) {
        if (desUtil == null) {
            try {
                desUtil = new DesCipher(NativeUtil.getServerPrivateKey(context));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return desUtil;
    }

    /**
     * @description: 检查联网实名认证信息是否合法，然后进行人脸识别初始化
     * @return:void
     */
    final void doAfterCheckIDFromCA(Message msg) {
        // Re-enables the submit button, which checkIDFromCA disabled, according to whether both
        // fields still hold text.
        checkButtonStatus();
        try {
            // On every exit path the finally block below dismisses the progress dialog that the
            // submit click showed.
            if (msg.obj == null) {
                Logger.logError("网络开小差，请重试！");
                doRong(getString(getResources().getIdentifier("sdk_network_tip", "string", getPackageName())));
                toast.showToast(this,getString(getResources().getIdentifier("sdk_network_tip", "string", getPackageName())));
                return;
            }
            String result = (String) msg.obj;
            try {
                JSONObject jsonObject = JSONObject.parseObject(result);
                if(jsonObject==null){
                    Logger.logError("网络开小差，请重试！");
                    doRong(getString(getResources().getIdentifier("sdk_network_tip", "string", getPackageName())));
                    toast.showToast(this,getString(getResources().getIdentifier("sdk_network_tip", "string", getPackageName())));
                    return;
                }
                // A missing code becomes an empty string and so falls into the failure branch, as
                // does any value other than 200 after trimming.
                String code = jsonObject.containsKey("code")?jsonObject.getString("code"):"";
                if (code.trim().equals("200")) {
                    if(jsonObject.containsKey("data")){
                        String data=jsonObject.getString("data");
                        // The data field is encrypted, so it is decrypted with the shared request
                        // encryptor and parsed again. A decrypt or parse failure lands in the
                        // catch below, which reports a network error.
                        jsonObject=JSONObject.parseObject(ServerRequests.getEncryptor(this).decrypt(data));
                        // Without a requestToken nothing further happens on this success path: no
                        // flow starts and the callback is not called.
                        if(jsonObject.containsKey("requestToken")){
                            String requestToken=jsonObject.getString("requestToken");
                            Logger.logVerbose("requestToken received");
                            FaceCertification faceCertification = new FaceCertification(this,cloudOauthToken);
                            faceCertification.start(requestToken,userName,mobile,userId,realname,idcard,certificationCallBack);
                        }
                    }
                    return;
                } else {
                    // Failure shows the server's msg, and OK re-enables the submit button.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(jsonObject.getString("msg"));
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            btnConfrim_submit.setEnabled(true);
                            btnConfrim_submit.setClickable(true);
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                doRong(getString(getResources().getIdentifier("sdk_network_tip", "string", getPackageName())));
                toast.showToast(this,getString(getResources().getIdentifier("sdk_network_tip", "string", getPackageName())));
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if (mProgressDialog.isShowing()){
                mProgressDialog.dismiss();
            }
        }
    }
    /** 根据用户输入的身份证号码以及查询出的用户信息 验证身份信息是否准确
     * @return:void
     */
    final void doAfterCheckIdCardCertification(Message msg) {
        // Handles the reply to the name and ID-number check. A missing or unparsable reply reports
        // a network error and closes the activity.
        Logger.logError("获取到的message="+msg.obj);
        try {
            if (msg.obj == null) {
                Logger.logError("网络开小差，请重试!");
                doRong(getString(getResources().getIdentifier("sdk_network_tip", "string", getPackageName())));
                toast.showToast(this,getString(getResources().getIdentifier("sdk_network_tip","string",getPackageName())));
                finish();
            } else {
                String result = (String) msg.obj;
                Logger.logError("转换的结果为="+result);
                try {
                    JSONObject jsonObject = JSONObject.parseObject(result);
                    if(jsonObject==null){
                        Logger.logError("网络开小差，请重试!");
                        doRong(getString(getResources().getIdentifier("sdk_network_tip", "string", getPackageName())));
                        toast.showToast(this,getString(getResources().getIdentifier("sdk_network_tip", "string", getPackageName())));
                        finish();
                        return;
                    }
                    String code = jsonObject.containsKey("code")?jsonObject.getString("code"):"";
                    // On success the progress dialog is left showing. gotoCertification dismisses
                    // it for the Alipay and ID-photo types; for the face type it stays up until
                    // the CA reply arrives.
                    if (code.trim().equals("200")) {
                        Logger.logVerbose("code="+jsonObject.getString("code"));
                        btnConfrim_submit.setEnabled(true);
                        btnConfrim_submit.setClickable(true);
                        gotoCertification();
                    } else {
                        // Failure closes the progress dialog and shows the server's msg. The
                        // activity stays open and OK re-enables the button, so the input can be
                        // corrected and submitted again.
                        if (mProgressDialog.isShowing()){
                            mProgressDialog.dismiss();
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        Logger.logError("builder="+builder);
                        builder.setMessage(jsonObject.getString("msg"));
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                btnConfrim_submit.setEnabled(true);
                                btnConfrim_submit.setClickable(true);
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (mProgressDialog.isShowing()){
                        mProgressDialog.dismiss();
                    }
                    doRong(getString(getResources().getIdentifier("sdk_network_tip", "string", getPackageName())));
                    toast.showToast(this,getString(getResources().getIdentifier("sdk_network_tip", "string", getPackageName())));
                    finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logError("获取身份信息解析发生异常了"+e.getMessage());
        }
    }

    /**
     * @description 封装错误信息并回调certificationCallBack
     * @param msg 错误信息
     * @return void
     */
    private void doRong(String msg) {
        // Wraps the message as a JSON object with code -999 and msg. For example, doRong("x")
        // delivers code -999 with msg "x" to certificationCallBack.onFinished.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code",-999);
        jsonObject.put("msg",msg);
        Logger.logVerbose("封装后的Json数据为:"+jsonObject.toJSONString());
        certificationCallBack.onFinished(jsonObject.toJSONString());
    }

    /**
     * 根据姓名和身份证号 先查询 是否存在用户信息
     *
     * @param userName 姓名
     * @param idcard   身份证号
     */
    final void isIdCardCertification( Context context, String cloudOauthToken,
                                        String idcard, String userName) {
        // Passes uiHandler so the reply arrives as message 0 and is handled by
        // doAfterCheckIdCardCertification.
        startCheckIdCardCertification(context,cloudOauthToken, idcard, userName,uiHandler);
    }

    /**
     * @description:请求CA核验身份信息
     * @return:void
     */
    private void checkIDFromCA() {
        // Disables submit so the CA check cannot be started twice while it runs;
        // doAfterCheckIDFromCA turns it back on.
        Logger.logVerbose("checkIDFromCA");
        btnConfrim_submit.setEnabled(false);
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Runs off the main thread because checkCaIdentity returns the response
                // synchronously. The fields read here were set by the submit click before this
                // thread started.
                HashMap<String, String> map = new HashMap<String, String>();
                Logger.logVerbose("checkIDFromCA 中的userId"+userId);
                map.put("userid", userId);
                map.put("cloudToken", cloudOauthToken);
                map.put("name", realname);
                map.put("idcard", idcard);

                String result = ServerRequests.checkCaIdentity(NewUpgradeUserActivity.this, map);
                // obtainMessage binds the message to uiHandler, so sendToTarget delivers it as
                // what 1 on the UI thread.
                Message ms = uiHandler.obtainMessage(1);
                ms.obj = result;
                ms.sendToTarget();
            }
        }).start();
    }

    /**
     * Enables the submit button only when both fields have text. Length is not trimmed, so a name
     * of two spaces and an ID of one character still enable it.
     */
    final void checkButtonStatus() {
        boolean flag=false;
        if (et_realName.getText().toString().length() > 0 && et_idCard.getText().toString().length() > 0) {
            flag=true;
        } else {
            flag=false;

        }
        btnConfrim_submit.setEnabled(flag);
        btnConfrim_submit.setClickable(flag);

    }


    /**
     * Turns the button on whenever the activity resumes, even with empty fields, until the next
     * text change or check runs; the click handler still validates the input.
     */
    @Override
    protected void onResume() {
        super.onResume();
        btnConfrim_submit.setEnabled(true);
        btnConfrim_submit.setClickable(true);
    }

    /**
     * Keeps the name field's clear icon in step with its content and refreshes the button state.
     */
    private TextWatcher realNameTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Assumes the EditText sits in a LinearLayout whose child at index 2 is its clear
            // control. The control is hidden for empty text. Otherwise it is shown with a
            // listener, replaced on each change, that empties the field and so hides the control
            // again.
            if (s.length() <= 0) {
                ((LinearLayout) et_realName.getParent()).getChildAt(2).setVisibility(View.INVISIBLE);
            } else {
                ((LinearLayout) et_realName.getParent()).getChildAt(2).setVisibility(View.VISIBLE);
                ((LinearLayout) et_realName.getParent()).getChildAt(2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        et_realName.setText(null);
                    }
                });
            }
            checkButtonStatus();
        }
    };

    /**
     * Same handling as realNameTextWatcher, applied to the ID-number field.
     */
    private TextWatcher idCardTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() <= 0) {
                ((LinearLayout) et_idCard.getParent()).getChildAt(2).setVisibility(View.INVISIBLE);
            } else {
                ((LinearLayout) et_idCard.getParent()).getChildAt(2).setVisibility(View.VISIBLE);
                ((LinearLayout) et_idCard.getParent()).getChildAt(2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        et_idCard.setText(null);
                    }
                });
            }
            checkButtonStatus();
        }
    };
    /**
     * 根据姓名和身份证号 先查询 是否存在用户信息
     */
    private void startCheckIdCardCertification(final Context context, final String cloudOauthToken,
                                               final String idcard, final String username,final Handler handler) {

        // The parameters are final so this thread can capture them. The blocking checkIdCard call
        // runs here, and its response string, possibly null, is posted as what 0 to the given
        // handler.
        new Thread(){
            public  void run(){
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("idcard",idcard);
                map.put("name", username);
                map.put("cloudToken", cloudOauthToken);
                String result = ServerRequests.checkIdCard(context,map);
                Message msg = handler.obtainMessage(0);
                msg.obj = result;
                msg.sendToTarget();
            }
        }.start();
    }

    /**
     * Views are looked up by resource name in the host package rather than through generated ids.
     */
    private void findViews() {
        btnConfrim_submit = (Button) findViewById(getResources().getIdentifier("btnConfrim_submit", "id", getPackageName()));
        et_realName = (EditText) findViewById(getResources().getIdentifier("et_realname","id",getPackageName()));
        et_idCard = (EditText) findViewById(getResources().getIdentifier("et_idCard","id",getPackageName()));
        mBackButton=(ImageView)findViewById(getResources().getIdentifier("btn_view_back","id",getPackageName()));
    }

    private void setViews() {

        // The progress dialog is created once; touching outside does not dismiss it, but the back
        // key can cancel it.
        if(mProgressDialog==null)
        {
            mProgressDialog = new ProgressDialog(this);
        }
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setIndeterminate(true);

        // Prefills only non-blank extras, showing them untrimmed.
        if (realname != null && !realname.trim().equals("")) et_realName.setText(realname);
        if (idcard != null && !idcard.trim().equals("")) et_idCard.setText(idcard);

        checkButtonStatus();
        // loginType defaults to -1 when the caller passes none; it selects the branch in
        // gotoCertification.
        loginType = getIntent().getIntExtra("loginType", -1);
        cloudOauthToken = getIntent().getStringExtra("cloudOauthToken");
        et_realName.addTextChangedListener(realNameTextWatcher);
        et_idCard.addTextChangedListener(idCardTextWatcher);

        btnConfrim_submit.setOnClickListener(new View.OnClickListener() {

            // Checks run in order, and the first failure shows a toast and stops: name empty, not
            // Chinese text per ChineseUtils, trimmed length outside 2 to 10, ID empty, ID length
            // neither 15 nor 18. For example, a three-character Chinese name with an 18-character
            // ID passes these checks.
            public void onClick(View v) {
                hideInput();
                Logger.logError("");
                if (et_realName.getText() == null || et_realName.getText().toString().equals("")) {
                    toast.showToast(NewUpgradeUserActivity.this,getString(getResources().getIdentifier("sdk_input_name", "string", getPackageName())));
                } else if (!ChineseUtils.isChineseText(et_realName.getText().toString())) {
                    toast.showToast(NewUpgradeUserActivity.this,getString(getResources().getIdentifier("sdk_input_name", "string", getPackageName())));
                } else if (et_realName.getText().toString().trim().length() < 2 || et_realName.getText().toString().trim().length() > 10) {
                    toast.showToast(NewUpgradeUserActivity.this,getString(getResources().getIdentifier("sdk_input_name", "string", getPackageName())));
                } else if (et_idCard.getText() == null||et_idCard.getText().toString().equals("")) {
                    toast.showToast(NewUpgradeUserActivity.this,getString(getResources().getIdentifier("sdk_input_idnumber", "string", getPackageName())));
                } else if ((et_idCard.getText().toString().length() != 18 && et_idCard.getText().toString().length() != 15)) {
                    toast.showToast(NewUpgradeUserActivity.this,getString(getResources().getIdentifier("sdk_input_idnumber", "string", getPackageName())));
                }  else {
                    // Only values that passed the checks above are stored in the fields used by
                    // the server requests and certification flows.
                    realname = et_realName.getEditableText().toString().trim();
                    idcard = et_idCard.getEditableText().toString().trim();
                    // A 15-character ID is accepted only if ChineseUtils.isValidText agrees.
                    if (idcard.trim().length() == 15) {
                        if (!ChineseUtils.isValidText(idcard)) {
                            toast.showToast(NewUpgradeUserActivity.this,getString(getResources().getIdentifier("sdk_input_idnumber", "string", getPackageName())));
                            return;
                        }
                    }
                    if(idcard.trim().length()==18){
                        // A trailing lowercase x is turned into X and written back to the field
                        // before IdCardUtil.isValid checks it. For example, 17 digits followed by
                        // x become the same 17 digits followed by X.
                        if(idcard!=null&&idcard.substring(idcard.length()-1,idcard.length()).equals("x")){
                            idcard = idcard.substring(0,idcard.length()-1) + "X";
                            et_idCard.setText(idcard);
                        }

                        if (!com.belvalin.hs.healthcloud.common.util.IdCardUtil.isValid(idcard)) {
                            toast.showToast(NewUpgradeUserActivity.this,getString(getResources().getIdentifier("sdk_input_idnumber", "string", getPackageName())));
                            return;
                        }
                    }
                    Logger.logVerbose("idCard = " + idcard + "   realname=" + realname);
                    // The dialog stays up across the server check and is dismissed by the reply
                    // handlers or gotoCertification.
                    mProgressDialog.show();
                    isIdCardCertification(NewUpgradeUserActivity.this,cloudOauthToken, idcard, realname);

                }
            }
        });

        mBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Hides the soft keyboard using the window's decor view token, so it works whichever field has
     * focus; nothing is done when no input method is active.
     */
    final void hideInput() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (inputManager.isActive()) {
            inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * @description:根据登录类型进入相应的认证流程
     * @return:void
     */
    private void gotoCertification() {
        // Called only after the server accepted the name and ID. The certification types take
        // different inputs, and the ID-photo flow also gets the mobile number and loginType.
        Logger.logError("loginType="+loginType);
        switch (loginType) {
            case WPCertificationType.ALIPAY:
                AlipayCertification aliPayCertification = new AlipayCertification(this,cloudOauthToken);
                aliPayCertification.start(userId, realname, idcard, certificationCallBack);
                if(mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                break;
            case WPCertificationType.IDPHOTO:
                IdPhotoCertification idPhotoCertification = new IdPhotoCertification(this,cloudOauthToken);
                idPhotoCertification.start(loginType,userId,realname,mobile,idcard,certificationCallBack);
                if(mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                break;
            // The face type needs a second server check first. Its reply goes to
            // doAfterCheckIDFromCA, which starts FaceCertification and dismisses the progress
            // dialog.
            case WPCertificationType.FACE://CA认证
                checkIDFromCA();
                break;
            default:
                break;
        }
    }
}
