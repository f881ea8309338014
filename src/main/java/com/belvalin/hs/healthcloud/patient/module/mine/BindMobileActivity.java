/*
 * Binds a new mobile number to the logged-in account, or changes it when the launching intent
 * carries a verify_code extra. The user first requests a code for the typed number; on success the
 * send button is locked for a 60-second countdown. The user then submits the number with that code
 * and the earlier code from the intent. A server failure code 1005 on either request opens a
 * dialog that offers to log out and sign in with that number, or to clear the fields. After a
 * successful submit the screen finishes, or opens UserInfoActivity when the verify extra is true.
 */
package com.belvalin.hs.healthcloud.patient.module.mine;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.entity.BaseResponse;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.IdCardUtils;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.User;

/**
 * 绑定手机号
 */
public class BindMobileActivity extends BaseActivity implements View.OnClickListener {
    private EditText mobileEdit;
    private EditText codeEdit;
    private TextView sendCodeButton;
    private Button submitButton;
    private UserManager userService;
    private CountDownTimer countDownTimer;
    /**
     * The verify_code extra from the launching intent; it is sent as the old code on submit, and
     * an empty value selects the bind title instead of the change title.
     */
    private String verifyCode;
    private boolean fromFamilyBind;
    /**
     * Read from the verify extra; it chooses between opening UserInfoActivity and finishing after
     * a successful submit.
     */
    private boolean verifyFlag;

    private void submitBind() {
        // oldCode is the intent's code, while the local verifyCode shadows the field and holds the
        // code the user typed.
        String oldCode = verifyCode;
        String verifyCode = codeEdit.getText().toString();
        final String newPhone = mobileEdit.getText().toString();
        // Checks run in order: an invalid number is reported before an empty code, and nothing is
        // sent unless both pass.
        if (!IdCardUtils.isMobile(newPhone)) {
            UiUtils.showToast(BindMobileActivity.this, "请输入正确的手机号！");
        } else if (TextUtils.isEmpty(verifyCode)) {
            UiUtils.showToast(BindMobileActivity.this, "验证码不能为空！");
        } else {
            userService.updateMobile(oldCode, newPhone, verifyCode, new RequestCallback<User>() {
                @Override
                public void onStart() {
                    super.onStart();
                    UiUtils.showLoadingDialog(BindMobileActivity.this);
                }

                @Override
                public void onFailure(BaseResponse response) {
                    // Code 1005 shows the rebind dialog instead of a toast. Any other failure
                    // shows the server message, since showErrorTip returns false and the default
                    // tip is not requested.
                    if (1005 == response.code) {
                        showRebindDialog();
                    } else {
                        UiUtils.showToast(BindMobileActivity.this, response.msg);
                    }
                    super.onFailure(response);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    UiUtils.dismissLoadingDialog(BindMobileActivity.this);
                    // success is the callback's result flag. On success with verifyFlag, this
                    // activity stays open beneath UserInfoActivity; otherwise it finishes.
                    if (success) {
                        if (verifyFlag) {
                            startActivity(new Intent(BindMobileActivity.this, UserInfoActivity.class));
                        } else {
                            finish();
                        }
                    }
                }

                @Override
                public boolean showErrorTip() {
                    return false;
                }
            });
        }
    }

    private void requestVerifyCode() {
        String phone = mobileEdit.getText().toString();
        // The number is validated locally before any request, and the countdown starts only when
        // the send succeeds.
        if (IdCardUtils.isMobile(phone)) {
            userService.sendVerifyCode(phone, UserManager.ACTION_5, new RequestCallback<String>() {
                @Override
                public void onStart() {
                    UiUtils.showLoadingDialog(BindMobileActivity.this);
                }

                @Override
                public void onFailure(BaseResponse response) {
                    if (1005 == response.code) {
                        showRebindDialog();
                    } else {
                        UiUtils.showToast(BindMobileActivity.this, response.msg);
                    }
                    super.onFailure(response);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    UiUtils.dismissLoadingDialog(BindMobileActivity.this);
                    if (success) {
                        startCountDown();
                    }
                }

                @Override
                public boolean showErrorTip() {
                    return false;
                }
            });
        } else {
            UiUtils.showToast(this, "请输入正确的手机号！");
        }
    }

    private void startCountDown() {
        // The button stays disabled until the timer's onFinish, so no second code request or
        // second timer can start in the meantime.
        sendCodeButton.setEnabled(false);
        sendCodeButton.setTextColor(getResources().getColor(R.color.tc3));
        countDownTimer = new CountDownTimer(60000L, 1000L) {
            @Override
            public void onFinish() {
                sendCodeButton.setEnabled(true);
                sendCodeButton.setText("点击发送");
                sendCodeButton.setTextColor(getResources().getColor(R.color.tc5));
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors the remaining time, e.g. 59,400 ms shows 59.
                sendCodeButton.setText("已发送" + (millisUntilFinished / 1000));
            }
        }.start();
    }

    private void showRebindDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_bind_phonenumber, null);
        ImageView dialogCancel = (ImageView) view.findViewById(R.id.iv_dialog_cancel);
        TextView dialogMessage = (TextView) view.findViewById(R.id.tv_dialog_msg);
        final TextView toLogin = (TextView) view.findViewById(R.id.tv_to_login);
        final TextView toActivity = (TextView) view.findViewById(R.id.tv_to_activity);
        final Dialog dialog = UiUtils.showFullWidthDialog(this, view);
        // Captured when the dialog opens, so later edits do not change the number the login path
        // stores.
        final String mobile = mobileEdit.getText().toString();
        dialogMessage.setText("    当前手机号已绑定健康云账户，请使用当前手机号重新登录或更换手机号再次绑定！");
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every button, including the cancel icon, dismisses the dialog. The login button
                // also stores the number on the current user, logs out and finishes this activity
                // when logout completes; the other button clears both fields.
                if (v == toLogin) {
                    UserManager.getInstance().getCurrentUser().mobile = mobile;
                    UserManager.getInstance().logout(new RequestCallback<User>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            UiUtils.showLoadingDialog(BindMobileActivity.this);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            finish();
                        }
                    });
                } else if (v == toActivity) {
                    mobileEdit.setText("");
                    codeEdit.setText("");
                }
                dialog.dismiss();
            }
        };
        dialogCancel.setOnClickListener(clickListener);
        toLogin.setOnClickListener(clickListener);
        toActivity.setOnClickListener(clickListener);
    }

    @Override
    protected boolean requiresLogin() {
        // Returns true so the base activity handles this screen as one that requires a logged-in
        // user.
        return true;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        userService = UserManager.getInstance();
        verifyCode = getIntent().getStringExtra("verify_code");
        fromFamilyBind = getIntent().getBooleanExtra("family_bind_from", false);
        verifyFlag = getIntent().getBooleanExtra("verify", false);
        titleBar.setTitle(TextUtils.isEmpty(verifyCode) ? "绑定手机号" : "修改手机号");
    }

    @Override
    protected void initViews() {
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays while numbers
        // and codes are entered.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_bind_mobile);
        mobileEdit = (EditText) findViewById(R.id.edit_mobile);
        codeEdit = (EditText) findViewById(R.id.edit_verify_code);
        sendCodeButton = (TextView) findViewById(R.id.btn_verify_code);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                StatService.trackCustomKVEvent(this, "JkyMySetPhoneNumberDetermine", null);
                submitBind();
                break;
            case R.id.btn_verify_code:
                StatService.trackCustomKVEvent(this, "JkyMySetPhoneNumberGetVerificationCode", null);
                requestVerifyCode();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks and onFinish from touching views after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

}
