/*
 * Verifies a phone number by SMS before a password reset, a password change or a mobile change,
 * chosen by the "type" extra (0, 1 or 2). The number comes from the signed-in user when one is on
 * record, and otherwise from the editable field. When nobody is logged in, that field is prefilled
 * from the saved "user_mobile" preference. sendVerifyCode requests a code and starts a 60-second
 * resend lockout only on success. submit checks the code with the server and, if valid, forwards
 * it to BindMobileActivity for type 2 or to ForgetPwdActivity with type and number otherwise.
 */
package com.belvalin.hs.healthcloud.patient.module.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.IdCardUtils;
import com.belvalin.hs.healthcloud.common.util.PreferenceUtils;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.event.AccountChangeEvent;
import com.belvalin.hs.healthcloud.patient.entity.event.ResetPasswordEvent;

/**
 * 获取验证码页面
 */
public class GetVerifyCodeActivity extends BaseActivity implements View.OnClickListener {

    private EditText mobileEdit;
    private EditText verifyCodeEdit;
    private TextView sendCodeText;
    private Button submitButton;
    private int type;
    private UserManager accountManager;
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // type含义：
        // 0忘记密码，1修改密码，2修改手机号
        type = getIntent().getIntExtra("type", 0);
        // type is assigned before the base onCreate runs, so overrides called during it see the
        // intent value.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean requiresLogin() {
        // Only a password change (1) needs a signed-in user; forgot-password (0) and mobile change
        // (2) do not.
        return type == 1;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        accountManager = UserManager.getInstance();
        if (type == 0) {
            titleBar.setTitle("忘记密码");
        } else if(type == 1){
            titleBar.setTitle("修改密码");
        }else{
            titleBar.setTitle("修改手机号");
        }
        if (accountManager.isLoggedIn()){
            // When signed in, the field shows the formatted account number and stays locked unless
            // the account has no number, in which case it is editable.
            mobileEdit.setText(IdCardUtils.formatMobile(accountManager.getCurrentUser().mobile));
            mobileEdit.setEnabled(TextUtils.isEmpty(accountManager.getCurrentUser().mobile));
        } else {//未登录时使用保存的手机号默认填充
            String mobile = PreferenceUtils.getString(this, "user_mobile");
            if (!TextUtils.isEmpty(mobile)) {
                mobileEdit.setText(mobile);
                // Puts the cursor after the prefilled digits.
                mobileEdit.setSelection(mobile.length());
            }
        }
    }

    @Override
    protected void initView() {
        //防止截屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_get_verify_code);
        mobileEdit = (EditText) findViewById(R.id.edit_mobile);
        verifyCodeEdit = (EditText) findViewById(R.id.edit_verify_code);
        sendCodeText = (TextView) findViewById(R.id.btn_verify_code);
        submitButton = (Button) findViewById(R.id.btn_submit);

        submitButton.setOnClickListener(this);
        sendCodeText.setOnClickListener(this);
    }

    // 发送验证码
    private void sendVerifyCode() {
        String mobile;
        // The account's stored number wins over the field text when present, so the formatted text
        // in a locked field is never parsed.
        if(TextUtils.isEmpty(accountManager.getCurrentUser().mobile)){
            mobile = mobileEdit.getText().toString();
        } else {
            mobile = accountManager.getCurrentUser().mobile;
        }
        if(IdCardUtils.isMobile(mobile)) {
            // Types 0 and 1 both request the password SMS type; type 2 requests the mobile type.
            int action = type == 0 || type == 1 ? UserManager.SMS_TYPE_PASSWORD : UserManager.SMS_TYPE_MOBILE;
            accountManager.sendVerifyCode(mobile, action, new RequestCallback<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                    UiUtils.showLoadingDialog(GetVerifyCodeActivity.this);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    UiUtils.dismissLoadingDialog(GetVerifyCodeActivity.this);
                    // The countdown starts only after a successful send, so after a failed request
                    // the link stays enabled for another try.
                    if (success) {
                        startCountDown();
                    }
                }
            });
        } else {
            UiUtils.showToast(this, "请输入正确的手机号！");
        }

    }

    private void submit() {
        String mobile;
        if(TextUtils.isEmpty(accountManager.getCurrentUser().mobile)){
            mobile = mobileEdit.getText().toString();
        } else {
            mobile = accountManager.getCurrentUser().mobile;
        }
        final String code = verifyCodeEdit.getText().toString();
        if (!IdCardUtils.isMobile(mobile)) {
            UiUtils.showToast(this, "请输入正确的手机号！");
        } else if (TextUtils.isEmpty(code)) {
            UiUtils.showToast(this, "验证码不能为空！");
        } else {
            // Effectively final copy, so the anonymous callback can pass the number on.
            final String mobileNumber = mobile;
            accountManager.checkVerifyCode(mobile, code, new RequestCallback<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                    UiUtils.showLoadingDialog(GetVerifyCodeActivity.this);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    UiUtils.dismissLoadingDialog(GetVerifyCodeActivity.this);
                    if (success) {
                        // Type 2 passes only the code to BindMobileActivity. Types 0 and 1 pass
                        // type, number and code to ForgetPwdActivity, which titles itself "忘记密码"
                        // for 0 and "设置密码" otherwise.
                        if(type == 2){
                            startActivity(new Intent(GetVerifyCodeActivity.this, BindMobileActivity.class).putExtra("verify_code", code).putExtra("verify", true));
                        }else {
                            startActivity(new Intent(GetVerifyCodeActivity.this, ForgetPwdActivity.class).putExtra("type", type).putExtra
                                    ("mobile", mobileNumber).putExtra("verify_code", code).putExtra("verify", true));
                        }
                    }
                }
            });
        }
    }

    private void startCountDown() {
        // The link is disabled and shown in tc3 for 60 s; onFinish re-enables it and sets tc5.
        sendCodeText.setEnabled(false);
        sendCodeText.setTextColor(getResources().getColor(R.color.tc3));
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds remaining, truncated: 59 999 ms left displays "已发送59".
                sendCodeText.setText("已发送" + millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                sendCodeText.setEnabled(true);
                sendCodeText.setText("点击发送");
                sendCodeText.setTextColor(getResources().getColor(R.color.tc5));
            }
        };
        countDownTimer.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // Only types 1 and 2 log custom events here; type 0 goes on with no StatService
                // call.
                if (type == 2) {
                    StatService.trackCustomKVEvent(this, "JkyMyModifyPhoneNumberNextStep", null);
                } else if (type == 1) {
                    StatService.trackCustomKVEvent(this, "JkyMyModifyPasswordNextStep", null);
                }
                submit();
                break;
            case R.id.btn_verify_code:
                if (type == 2) {
                    StatService.trackCustomKVEvent(this, "JkyMyModifyPhoneNumberGetVerificationCode", null);
                } else if (type == 1) {
                    StatService.trackCustomKVEvent(this, "JkyMyModifyPasswordGetVerificationCode", null);
                }
                sendVerifyCode();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled so its callbacks stop touching views after destroy; the field is null if no
        // code was ever sent successfully.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onEvent(AccountChangeEvent event) {
        // Only a logout closes the page; login events are ignored.
        if (!event.isLogin) {
            finish();
        }
    }

    // 收到重置密码事件，关闭页面
    public void onEvent(ResetPasswordEvent event) {
        // Posted by ForgetPwdActivity after a successful password change.
        finish();
    }
}
