/*
 * Lets a user who forgot the password get a verify code for a mobile number and submit it before
 * the password reset page. initView binds the views and click listeners. initData then fills in
 * the saved mobile number and adds text watchers that recompute two validity flags on every edit;
 * those flags enable or disable the two buttons. A successful code request starts a 60 second
 * countdown that hides the request button. A successful code check opens LoginForgetPwdActivity,
 * and a ResetPasswordEvent closes this page.
 */
package com.belvalin.hs.healthcloud.patient.module.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.IdCardUtils;
import com.belvalin.hs.healthcloud.common.util.PreferenceUtils;
import com.belvalin.hs.healthcloud.common.util.ScreenUtils;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.TitleBar;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.event.ResetPasswordEvent;
import com.belvalin.hs.healthcloud.patient.stat.ActionTracker;

/**
 * 登录找回密码获取验证码
 */

public class LoginGetVerifyCodeActivity extends BaseActivity implements View.OnClickListener {

    private EditText mobileInput;
    private EditText verifyCodeInput;
    private Button submitButton;
    private TextView verifyCodeButton;
    private UserManager userManager;
    /**
     * Kept so onDestroy can cancel it; null until the first successful code request and again
     * after destroy.
     */
    private CountDownTimer countDownTimer;
    private RelativeLayout countLayout;
    private TextView countText;

    /**
     * Result of IdCardUtils.isMobile on the mobile text with spaces stripped; it alone enables the
     * code request button, and together with isCodeValid it enables submit.
     */
    private boolean isMobileValid;
    /**
     * True only when the code text is exactly 6 characters long, e.g. "12345" is false and
     * "123456" is true.
     */
    private boolean isCodeValid;

    @Override
    protected void initData(Bundle savedInstanceState) {

        // The same page key is used by the click logs in onClick and onDestroy.
        ActionTracker.logPage("page_zcdl_wjmmhqyzm");
        userManager = UserManager.getInstance();

        // Pre-fills the mobile field from preferences; if nothing is stored, the field keeps its
        // layout content.
        String mobile = PreferenceUtils.getString(this, "user_mobile");

        if (!TextUtils.isEmpty(mobile)) {
            mobileInput.setText(mobile);
        }
        // Computed here by hand because the watchers below are added after setText, so the
        // pre-fill does not trigger them.
        isMobileValid = IdCardUtils.isMobile(mobileInput.getText().toString().replace(" ", ""));
        verifyCodeButton.setEnabled(isMobileValid);
        // Colour tc5 marks the request button as enabled and tc4 as disabled, matching its enabled
        // state.
        verifyCodeButton.setTextColor(isMobileValid ? getResources().getColor(R.color.tc5) : getResources().getColor(R.color.tc4));
        // Submit starts disabled; only the watchers can turn it on, once the mobile is valid and
        // the code has 6 characters.
        submitButton.setEnabled(false);

        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both flags are recomputed because submit depends on both fields, whichever one
                // changed.
                isMobileValid = IdCardUtils.isMobile(mobileInput.getText().toString().replace(" ", ""));
                isCodeValid = !verifyCodeInput.getText().toString().isEmpty() && verifyCodeInput.getText().toString().length() == 6;
                submitButton.setEnabled(isMobileValid && isCodeValid);
                verifyCodeButton.setEnabled(isMobileValid);
                verifyCodeButton.setTextColor(isMobileValid ? getResources().getColor(R.color.tc5) : getResources().getColor(R.color.tc4));
            }
        });

        verifyCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The code watcher updates only submit; the request button depends on the mobile
                // number alone.
                isMobileValid = IdCardUtils.isMobile(mobileInput.getText().toString().replace(" ", ""));
                isCodeValid = !verifyCodeInput.getText().toString().isEmpty() && verifyCodeInput.getText().toString().length() == 6;
                submitButton.setEnabled(isMobileValid && isCodeValid);
            }
        });

    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected boolean isStatusBarTinted() {
        return false;
    }

    private TitleBar customTitleBar;

    @Override
    protected boolean isTitleBarShown() {
        return true;
    }

    @Override
    protected void initView() {
        // FLAG_SECURE keeps the window content out of screenshots and non-secure displays while
        // the mobile number and code are on screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_login_get_verify_code);

        mobileInput = (EditText) findViewById(R.id.edit_mobile);
        verifyCodeInput = (EditText) findViewById(R.id.edit_verify_code);
        verifyCodeButton = (TextView) findViewById(R.id.btn_verify_code);
        countLayout = (RelativeLayout) findViewById(R.id.rl_count);
        countText = (TextView) findViewById(R.id.tv_count);
        submitButton = (Button) findViewById(R.id.btn_submit);

        // Focus is requested 50 ms later through a Handler post, after setup has finished, so it
        // lands on the code field.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                verifyCodeInput.requestFocus();
            }
        }, 50);

        customTitleBar = (TitleBar) findViewById(R.id.custom_titlebar);

        // The title bar goes immersive only when the status bar is translucent.
        customTitleBar.setImmersive(ScreenUtils.isTranslucentStatus(this));

        customTitleBar.setLeftImageResource(R.mipmap.ic_back_gray);
        customTitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        customTitleBar.setTitle("忘记密码");

        submitButton.setOnClickListener(this);
        verifyCodeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener; each branch logs the click, sends a custom stat event,
        // then makes its request.
        switch(v.getId()) {
            case R.id.btn_submit:
                ActionTracker.logClick("page_zcdl_wjmmhqyzm", "button_xyb");
                StatService.trackCustomKVEvent(this, "JkyLoginForgotPasswordNextStep", null);
                submitVerifyCode();
                break;
            case R.id.btn_verify_code:
                ActionTracker.logClick("page_zcdl_wjmmhqyzm", "button_djhq");
                StatService.trackCustomKVEvent(this, "JkyLoginForgotPasswordVerificationCode", null);
                requestVerifyCode();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Logged on every destroy, including closes caused by ResetPasswordEvent or the title bar
        // back button.
        ActionTracker.logClick("page_zcdl_wjmmhqyzm", "button_fh");
        // Cancelling stops further ticks from updating views after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    private void requestVerifyCode() {
        final String mobile = mobileInput.getText().toString().replace(" ", "");
        // The number is checked again here; if it is invalid, a toast is shown and no request is
        // sent.
        if (IdCardUtils.isMobile(mobile)) {
            userManager.sendVerifyCode(mobile, UserManager.VERIFY_TYPE_RESET_PWD, new RequestCallback<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                    UiUtils.showLoadingDialog(LoginGetVerifyCodeActivity.this);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    UiUtils.dismissLoadingDialog(LoginGetVerifyCodeActivity.this);

                    // The inherited isSuccess flag is read in onFinish, so the countdown starts
                    // only after a successful send, and only after the loading dialog has been
                    // dismissed.
                    if (isSuccess) {
                        startCountDown();
                    }
                }
            });
        } else {
            UiUtils.showToast(this, "请输入正确的手机号！");
        }
    }

    private void submitVerifyCode() {
        final String mobile = mobileInput.getText().toString().replace(" ", "");
        // The code is sent as typed, without trimming; submit is only enabled when it is 6
        // characters long.
        final String verifyCode = verifyCodeInput.getText().toString();

        userManager.checkVerifyCode(mobile, verifyCode, new RequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                UiUtils.showLoadingDialog(LoginGetVerifyCodeActivity.this);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UiUtils.dismissLoadingDialog(LoginGetVerifyCodeActivity.this);
                if (isSuccess) {
                    // The mobile and code go on as the extras "mobile" and "verify_code"; this
                    // page stays open underneath until a ResetPasswordEvent arrives.
                    startActivity(new Intent(LoginGetVerifyCodeActivity.this, LoginForgetPwdActivity.class).putExtra("mobile", mobile).putExtra("verify_code", verifyCode));
                }
            }
        });
    }

    private void startCountDown() {
        // While counting down, the counter layout replaces the request button.
        verifyCodeButton.setVisibility(View.GONE);
        countLayout.setVisibility(View.VISIBLE);

        // The right padding of the code input drops to 51 dp while the counter shows; onFinish
        // sets it back to 85 dp.
        verifyCodeInput.setPadding(verifyCodeInput.getPaddingLeft(), verifyCodeInput.getPaddingTop(), UiUtils.dpToPx(51), verifyCodeInput.getPaddingBottom());

        // Runs for 60000 ms and ticks every 1000 ms; integer division shows whole seconds, e.g.
        // 59400 ms left displays "59s".
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                countText.setText((millisUntilFinished / 1000) + "s");
            }

            @Override
            public void onFinish() {
                // The button comes back labelled for a second request; its enabled state is
                // whatever the mobile watcher last set.
                verifyCodeButton.setVisibility(View.VISIBLE);
                verifyCodeButton.setText("重新获取");
                countLayout.setVisibility(View.GONE);

                verifyCodeInput.setPadding(verifyCodeInput.getPaddingLeft(), verifyCodeInput.getPaddingTop(), UiUtils.dpToPx(85), verifyCodeInput.getPaddingBottom());
            }
        }.start();
    }

    //收到重置密码事件后关闭本页面
    public void onEvent(ResetPasswordEvent event) {
        finish();
    }

}
