/*
 * Sets a new password after a verification step and then signs the user in with it. The verify
 * code and mobile number arrive as intent extras. Two masked inputs feed watchers that enable
 * submit only while both fields have text. submitPassword checks the entry and sends
 * changePassword; on success it records that password login is available and calls
 * loginAfterReset, which logs in, posts ResetPasswordEvent, opens MainActivity with CLEAR_TOP and
 * closes this screen. Each input has an eye toggle whose selected state matches whether its text
 * is shown.
 */
package com.belvalin.hs.healthcloud.patient.module.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.IdCardUtils;
import com.belvalin.hs.healthcloud.common.util.PreferenceUtils;
import com.belvalin.hs.healthcloud.common.util.ScreenUtils;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.ClearEditText;
import com.belvalin.hs.healthcloud.common.view.TitleBar;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.User;
import com.belvalin.hs.healthcloud.patient.entity.event.ResetPasswordEvent;
import com.belvalin.hs.healthcloud.patient.module.MainActivity;
import com.belvalin.hs.healthcloud.patient.stat.ActionTracker;

import de.greenrobot.event.EventBus;

public class LoginForgetPwdActivity extends BaseActivity implements View.OnClickListener {

    private UserManager userManager;
    /**
     * Taken from the "verify_code" intent extra and sent unchanged with the new password.
     */
    private String verifyCode;
    private String mobile;

    private ClearEditText pwdInput;
    private ClearEditText confirmPwdInput;
    private Button submitButton;
    /**
     * Either watcher recomputes this from both fields, so the button state never depends on which
     * field changed last.
     */
    private boolean pwdFilled;
    private boolean confirmFilled;
    private ImageView pwdVisibleToggle;
    private ImageView confirmVisibleToggle;
    private TitleBar customTitleBar;

    /**
     * Logs in with the same mobile, code and password just used for the reset; errors show no
     * toast.
     */
    private void loginAfterReset(User user) {
        UserManager.getInstance().login(user, new RequestCallback() {
            @Override
            public boolean isShowErrorToast() {
                return false;
            }

            @Override
            public void onStart() {
                super.onStart();
                UiUtils.showLoadingDialog(LoginForgetPwdActivity.this);
            }

            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                // The event is posted before MainActivity opens, so subscribers learn of the reset
                // first.
                EventBus.getDefault().post(new ResetPasswordEvent());
                LoginForgetPwdActivity.this.startActivity(new Intent(LoginForgetPwdActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                // Once the activity is finished here, the isFinishing check in onFinish skips a
                // second dismiss.
                UiUtils.dismissLoadingDialog(LoginForgetPwdActivity.this);
                LoginForgetPwdActivity.this.finish();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Skips the dismiss when the screen is already closing.
                if (!LoginForgetPwdActivity.this.isFinishing()) {
                    UiUtils.dismissLoadingDialog(LoginForgetPwdActivity.this);
                }
            }
        });
    }

    /**
     * skipLeakCheck is true only when re-entered from the weak-password confirmation. Checks run in
     * order: format, then match, then weakness. Re-entry reads both fields again, so the first two
     * checks still apply.
     */
    private void submitPassword(boolean skipLeakCheck) {
        String pwd = pwdInput.getText().toString();
        String pwdAgain = confirmPwdInput.getText().toString();
        if (!IdCardUtils.isPassword(pwd)) {
            UiUtils.showToast(this, getString(R.string.password_invalidate));
        } else if (!pwd.equals(pwdAgain)) {
            UiUtils.showToast(this, "两次输入的密码不一致！");
        } else if (!skipLeakCheck && IdCardUtils.isLeakedPassword(pwd)) {
            // Confirm re-enters with the weakness check skipped; cancel has no listener and leaves
            // the form as it is.
            UiUtils.showConfirmDialog(this, null, getString(R.string.notice_password_leak),
                    getString(R.string.notice_password_leak_ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            submitPassword(true);
                        }
                    }, getString(R.string.notice_password_leak_cancel), null);
        } else {
            // Final so that loginAfterReset can reuse the same credentials after the change
            // succeeds.
            final User user = new User();
            user.mobile = mobile;
            user.verify_code = verifyCode;
            user.pwd = pwd;
            userManager.changePassword(0, user,new RequestCallback<User>() {
                @Override
                public void onStart() {
                    super.onStart();
                    UiUtils.showLoadingDialog(LoginForgetPwdActivity.this);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    UiUtils.dismissLoadingDialog(LoginForgetPwdActivity.this);
                    // The preference flag is set and login started only after a successful change;
                    // a failure leaves the form for another try.
                    if(success) {
                        // The flag under "key_has_pwd_login" is set before login starts, so it
                        // stays set even if that login fails.
                        PreferenceUtils.putBoolean(LoginForgetPwdActivity.this, "key_has_pwd_login", true);
                        loginAfterReset(user);
                    }
                }
            });
        }
    }

    @Override
    protected boolean requiresLogin() {
        // Opens without a session, since the user sets the password before being logged in again.
        return false;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        ActionTracker.logPage("page_zcdl_wjmmxmm");
        userManager = UserManager.getInstance();
        verifyCode = getIntent().getStringExtra("verify_code");
        mobile = getIntent().getStringExtra("mobile");

        // Stays disabled until both fields have text.
        submitButton.setEnabled(false);
        pwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                pwdFilled = !TextUtils.isEmpty(pwdInput.getText().toString());
                confirmFilled = !TextUtils.isEmpty(confirmPwdInput.getText().toString());
                submitButton.setEnabled(pwdFilled && confirmFilled);
            }
        });
        confirmPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                pwdFilled = !TextUtils.isEmpty(pwdInput.getText().toString());
                confirmFilled = !TextUtils.isEmpty(confirmPwdInput.getText().toString());
                submitButton.setEnabled(pwdFilled && confirmFilled);
            }
        });
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected boolean isTitleBarShown() {
        return false;
    }

    @Override
    protected boolean isImmersiveEnabled() {
        return true;
    }

    @Override
    protected void initView() {
        // FLAG_SECURE keeps the window out of screenshots and off non-secure displays while
        // passwords are on screen.
        getWindow().addFlags(LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_login_forget_pwd);
        pwdInput = (ClearEditText) findViewById(R.id.edit_pwd);
        confirmPwdInput = (ClearEditText) findViewById(R.id.edit_confirm_pwd);
        submitButton = (Button) findViewById(R.id.btn_submit);
        pwdVisibleToggle = (ImageView) findViewById(R.id.pwd_visible);
        confirmVisibleToggle = (ImageView) findViewById(R.id.confirm_pwd_visible);

        // Both fields start masked with their toggles unselected, which is the state the click
        // handler tests.
        pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        pwdVisibleToggle.setSelected(false);
        confirmPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmVisibleToggle.setSelected(false);

        customTitleBar = (TitleBar) findViewById(R.id.custom_titlebar);
        customTitleBar.setImmersive(ScreenUtils.isTranslucentStatus(this));
        customTitleBar.setLeftImageResource(R.mipmap.ic_back_gray);
        // Uses its own title bar because isTitleBarShown turns the base one off.
        customTitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        customTitleBar.setTitle("设置密码");

        submitButton.setOnClickListener(this);
        pwdVisibleToggle.setOnClickListener(this);
        confirmVisibleToggle.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                ActionTracker.logClick("page_zcdl_wjmmxmm", "button_qd");
                // Submit logs with both trackers, then validates with the weakness check turned
                // on.
                StatService.trackCustomKVEvent(this, "JkyLoginDetermineButton", null);
                submitPassword(false);
                break;
            case R.id.pwd_visible:
                StatService.trackCustomKVEvent(this, "JkyLoginForgotPasswordEyeButton", null);
                // Unselected means masked: show plain text and select the toggle; otherwise mask
                // the text again.
                if (!pwdVisibleToggle.isSelected()) {
                    pwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    pwdVisibleToggle.setSelected(true);
                } else {
                    pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    pwdVisibleToggle.setSelected(false);
                }
                // Puts the cursor at the end of the text after the input type changes.
                pwdInput.setSelection(pwdInput.getText().toString().length());
                break;
            case R.id.confirm_pwd_visible:
                // Same toggle as above for the confirm field, without the extra analytics event.
                if (!confirmVisibleToggle.isSelected()) {
                    confirmPwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    confirmVisibleToggle.setSelected(true);
                } else {
                    confirmPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    confirmVisibleToggle.setSelected(false);
                }
                confirmPwdInput.setSelection(confirmPwdInput.getText().toString().length());
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Logged on every destroy, whichever way the screen was closed.
        ActionTracker.logClick("page_zcdl_wjmmxmm", "button_fh");
    }
}
