/*
 * Final step of the forgot-password and set-password flows. It takes the number and SMS code that
 * GetVerifyCodeActivity verified from the intent, asks for a new password twice, and submits it
 * through UserManager.changePassword. Input is checked in a fixed order that stops at the first
 * failure with a toast. A password that IdCardUtils reports as leaked needs a second confirmation.
 * On success the page records that a password login exists, opens MainActivity and posts
 * ResetPasswordEvent.
 */
package com.belvalin.hs.healthcloud.patient.module.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.IdCardUtils;
import com.belvalin.hs.healthcloud.common.util.PreferenceUtils;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.User;
import com.belvalin.hs.healthcloud.patient.entity.event.ResetPasswordEvent;
import com.belvalin.hs.healthcloud.patient.module.MainActivity;

import de.greenrobot.event.EventBus;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {

    private String mobile;
    private EditText pwdEdit;
    private EditText confirmPwdEdit;
    private Button submitButton;
    private UserManager accountManager;

    private String verifyCode;
    private int type; // 0忘记密码，其他为设置密码

    @Override
    protected void initData(Bundle savedInstanceState) {
        accountManager = UserManager.getInstance();
        verifyCode = getIntent().getStringExtra("verify_code");
        mobile = getIntent().getStringExtra("mobile");

        // Any value other than 0, such as the 1 that GetVerifyCodeActivity passes for a password
        // change, gets the set-password title.
        if (type == 0) {
            titleBar.setTitle("忘记密码");
        } else {
            titleBar.setTitle("设置密码");
        }
    }

    @Override
    protected void initView() {
        //防止截屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_forget_pwd);
        pwdEdit = (EditText) findViewById(R.id.edit_pwd);
        confirmPwdEdit = (EditText) findViewById(R.id.edit_confirm_pwd);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                StatService.trackCustomKVEvent(this, "JkyMySet passwordDetermine", null);
                // false means the leak check still applies on this first attempt.
                submitPassword(false);
                break;
        }
    }

    private void submitPassword(boolean isDefaultPwd) {
        String pwd = pwdEdit.getText().toString();
        String confirmPwd = confirmPwdEdit.getText().toString();
        // The checks stop at the first failure, in this order: mobile format, code present,
        // password present, password format, confirmation match, then leak check.
        if (!IdCardUtils.isMobile(mobile)) {
            UiUtils.showToast(this, "请输入正确的手机号！");
        } else if (TextUtils.isEmpty(verifyCode)) {
            UiUtils.showToast(this, "请输入验证码！");
        } else if (TextUtils.isEmpty(pwd)) {
            UiUtils.showToast(this, "请输入密码！");
        } else if(!IdCardUtils.isPassword(pwd)){
            UiUtils.showToast(this, getString(R.string.password_invalidate));
        } else if (!pwd.equals(confirmPwd)) {
            UiUtils.showToast(this, "两次输入的密码不一致！");
        }else if(!isDefaultPwd && IdCardUtils.isLeakedPassword(pwd)){
            // Confirming resubmits with isDefaultPwd true, which skips only the leak check; every
            // earlier check runs again on the current field text. Cancel has no listener, so
            // nothing is submitted.
            UiUtils.showConfirmDialogWithCancel(this, null, getString(R.string.notice_password_leak), getString(R.string.notice_password_leak_ok),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            submitPassword(true);
                        }
                    }, getString(R.string.notice_password_leak_cancel), null);
        } else {
            // A new User carries only the number, code and new password, and type is passed
            // through unchanged.
            User user = new User();
            user.mobile = mobile;
            user.verify_code = verifyCode;
            user.pwd = pwd;
            accountManager.changePassword(type, user, new RequestCallback<User>() {
                @Override
                public void onStart() {
                    super.onStart();
                    UiUtils.showLoadingDialog(ForgetPwdActivity.this);
                }

                @Override
                public void onFinish() {
                    super.onFinish();

                    UiUtils.dismissLoadingDialog(ForgetPwdActivity.this);
                    // success is inherited from RequestCallback and read here in onFinish, after
                    // the dialog has been dismissed for either outcome.
                    if (success) {
                        PreferenceUtils.putBoolean(ForgetPwdActivity.this, "key_has_pwd_login", true);
                        startActivity(new Intent(ForgetPwdActivity.this, MainActivity.class).addFlags(
                                Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        // GetVerifyCodeActivity closes itself when it receives this event.
                        EventBus.getDefault().post(new ResetPasswordEvent());
                        finish();
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Read before super.onCreate, so any override the base class calls during onCreate sees
        // the intent value instead of the default 0.
        type = getIntent().getIntExtra("type", 0);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean requiresLogin() {
        // Only type 1 needs a signed-in user; forgot-password (0) does not.
        return type == 1;
    }
}
