/*
 * Runs the binding as two background requests whose results come back to the main thread through
 * uiHandler. sendCode asks for an SMS code with the cloud token, and bind sends request token,
 * cloud token, mobile and code. A successful bind has its encrypted data field decrypted and is
 * repackaged as JSON for report, which stores it, calls the callback and finishes. A failed bind
 * keeps the screen open for another try. Pressing back reports code -999. Both tokens and the
 * displayed name arrive as intent extras, and layout, views and strings are looked up by name.
 */
package com.belvalin.passport.sdk.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belvalin.passport.sdk.login.AlipayLogin;
import com.belvalin.passport.sdk.request.ServerRequests;
import com.belvalin.passport.sdk.utils.Logger;

import java.util.HashMap;

/**
 * Binds a mobile number to the account of an Alipay login (server code 313): sends an SMS code,
 * then binds mobile and code with the request token. The outcome goes to AlipayLogin's callback;
 * leaving without binding reports a cancelled login.
 */
public class AlipayBindMobileActivity extends BaseActivity {

    /**
     * what values for uiHandler; msg.obj carries the raw response string, and null is treated as a
     * network failure.
     */
    private static final int MSG_SEND_CODE = 0;
    private static final int MSG_BIND = 1;

    private EditText et_mobile;
    private EditText et_code;
    private Button btn_send_code;
    private Button btn_bind;
    private CountDownTimer countDownTimer;

    private String requestToken;
    private String cloudOauthToken;

    /**
     * Created on the main thread with the no-argument constructor, so its messages are handled
     * there; worker threads only post results to it.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SEND_CODE:
                    doAfterSendCode((String) msg.obj);
                    break;
                case MSG_BIND:
                    doAfterBind((String) msg.obj);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resolved by name at runtime, so the app package must contain resources with these names;
        // getIdentifier returns 0 for a missing one.
        setContentView(getResources().getIdentifier("sdk_activity_alipay_bind_mobile", "layout", getPackageName()));
        requestToken = getIntent().getStringExtra("requestToken");
        cloudOauthToken = getIntent().getStringExtra("cloudOauthToken");

        TextView tv_name = (TextView) findViewById(getResources().getIdentifier("tv_name", "id", getPackageName()));
        tv_name.setText(getIntent().getStringExtra("name"));
        et_mobile = (EditText) findViewById(getResources().getIdentifier("et_mobile", "id", getPackageName()));
        et_code = (EditText) findViewById(getResources().getIdentifier("et_code", "id", getPackageName()));
        btn_send_code = (Button) findViewById(getResources().getIdentifier("btn_send_code", "id", getPackageName()));
        btn_bind = (Button) findViewById(getResources().getIdentifier("btn_bind", "id", getPackageName()));
        ImageView mBackButton = (ImageView) findViewById(getResources().getIdentifier("btn_view_back", "id", getPackageName()));

        btn_send_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        btn_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bind();
            }
        });
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Looks up a string resource by name in the app's package.
     */
    private String string(String name) {
        return getString(getResources().getIdentifier(name, "string", getPackageName()));
    }

    private void sendCode() {
        final String number = et_mobile.getText().toString().trim();
        // Accepts a 1 followed by exactly ten digits, after surrounding spaces were trimmed.
        if (!number.matches("1[0-9]{10}")) {
            toast.showToast(this, string("sdk_input_mobile"));
            return;
        }
        // Stays disabled until the answer arrives, so a second tap cannot send a second request.
        btn_send_code.setEnabled(false);
        new Thread() {
            @Override
            public void run() {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("cloudToken", cloudOauthToken);
                map.put("mobile", number);
                // The blocking request runs on this worker thread, and its String result travels
                // as msg.obj to the main thread.
                uiHandler.obtainMessage(MSG_SEND_CODE, ServerRequests.sendVerifyCode(AlipayBindMobileActivity.this, map)).sendToTarget();
            }
        }.start();
    }

    final void doAfterSendCode(String result) {
        // A null result is treated as a network failure and re-enables the button.
        JSONObject json = result == null ? null : JSONObject.parseObject(result);
        if (json == null) {
            btn_send_code.setEnabled(true);
            toast.showToast(this, string("sdk_network_tip"));
            return;
        }
        // Only code "200" starts the countdown; any other code re-enables the button at once.
        if ("200".equals(json.getString("code"))) {
            startCountDown();
        } else {
            btn_send_code.setEnabled(true);
        }
        // The server's msg is shown for success and failure alike, when present.
        if (json.containsKey("msg")) {
            toast.showToast(this, json.getString("msg"));
        }
    }

    /** The send button stays disabled for 60 s after a code was sent. */
    private void startCountDown() {
        final CharSequence label = btn_send_code.getText();
        // Runs 60000 ms in 1000 ms ticks, showing the whole seconds left, e.g. 42000 ms remaining
        // reads 42s, and onFinish restores the label saved above.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btn_send_code.setText((millisUntilFinished / 1000) + "s");
            }

            @Override
            public void onFinish() {
                btn_send_code.setText(label);
                btn_send_code.setEnabled(true);
            }
        }.start();
    }

    private void bind() {
        final String code = et_code.getText().toString().trim();
        final String number = et_mobile.getText().toString().trim();
        // Same mobile check as in sendCode; the code only has to be non-empty.
        if (!number.matches("1[0-9]{10}")) {
            toast.showToast(this, string("sdk_input_mobile"));
            return;
        }
        if (code.length() == 0) {
            toast.showToast(this, string("sdk_input_code"));
            return;
        }
        // Disabled while the request runs so a double tap cannot bind twice.
        btn_bind.setEnabled(false);
        new Thread() {
            @Override
            public void run() {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("requestToken", requestToken);
                map.put("cloudToken", cloudOauthToken);
                map.put("mobile", number);
                map.put("code", code);
                uiHandler.obtainMessage(MSG_BIND, ServerRequests.bindPhoneToAlipay(AlipayBindMobileActivity.this, map)).sendToTarget();
            }
        }.start();
    }

    final void doAfterBind(String result) {
        // Re-enabled first so a network failure or a rejected code allows another attempt.
        btn_bind.setEnabled(true);
        JSONObject data = result == null ? null : JSONObject.parseObject(result);
        if (data == null) {
            toast.showToast(this, string("sdk_network_tip"));
            return;
        }
        String code = data.getString("code");
        if (!"200".equals(code)) {
            // The user stays here to correct the number or the code.
            if (data.containsKey("msg")) {
                toast.showToast(this, data.getString("msg"));
            }
            return;
        }
        // Only code, msg and the decrypted data are passed on; other keys of the response are
        // dropped.
        JSONObject json = new JSONObject();
        json.put("code", code);
        if (data.containsKey("msg")) {
            json.put("msg", data.getString("msg"));
        }
        String encodeValue = data.getString("data");
        // data is decrypted only when present and not blank; otherwise the reported JSON has no
        // data key.
        if (encodeValue != null && !encodeValue.trim().equals("")) {
            json.put("data", ServerRequests.getEncryptor(this).decrypt(encodeValue));
        }
        // Logs the assembled JSON at verbose level.
        Logger.logVerbose("支付宝绑定手机号后封装的Json数据为:" + json.toJSONString());
        report(json.toJSONString());
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: leaving without binding reports code -999 with the
        // cancel message, and report closes the screen.
        JSONObject json = new JSONObject();
        json.put("code", -999);
        json.put("msg", string("login_alipay_cancel"));
        report(json.toJSONString());
    }

    /**
     * Single exit for success and cancel: the result is kept in a static field and also handed to
     * the callback before the screen closes.
     */
    private void report(String result) {
        AlipayLogin.alipayLoginResult = result;
        AlipayLogin.alipayloginCallBack.onFinished(result);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its ticks no longer touch the button after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Drops request results not yet handled, so neither handler method runs after destroy.
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
