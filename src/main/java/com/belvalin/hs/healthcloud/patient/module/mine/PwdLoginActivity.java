/*
 * Password login screen. Both text watchers recompute the mobile and password checks, and the
 * login button is enabled only when both pass. login stores the credentials on the current User
 * and calls UserManager.login; on success it marks password login in preferences and opens
 * MainActivity. The logo collapses when either field gains focus, and a global layout listener
 * expands it again when the visible window height grows back, using keyboardHeight as both the
 * restore height and the growth threshold. Other buttons lead to registration, password recovery
 * and verification-code login, and account events from elsewhere can also close this screen.
 */
package com.belvalin.hs.healthcloud.patient.module.mine;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.IdCardUtils;
import com.belvalin.hs.healthcloud.common.util.PreferenceUtils;
import com.belvalin.hs.healthcloud.common.util.ScreenUtils;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.ClearEditText;
import com.belvalin.hs.healthcloud.common.view.PhoneClearEditText;
import com.belvalin.hs.healthcloud.common.view.TitleBar;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.BaseApp;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.User;
import com.belvalin.hs.healthcloud.patient.entity.event.AccountChangeEvent;
import com.belvalin.hs.healthcloud.patient.entity.event.ResetPasswordEvent;
import com.belvalin.hs.healthcloud.patient.module.MainActivity;
import com.belvalin.hs.healthcloud.patient.module.launch.TutorialActivity;
import com.belvalin.hs.healthcloud.patient.stat.ActionTracker;

public class PwdLoginActivity extends BaseActivity implements View.OnClickListener {
    private PhoneClearEditText mobileEdit;
    private ClearEditText pwdEdit;
    private Button nextButton;
    private TextView registerButton;
    private TextView verifyCodeLoginButton;
    private TextView forgetPwdButton;
    private String mobile;

    /**
     * Validity flags, recomputed together by both text watchers on every edit.
     */
    private boolean mobileValid;
    private boolean pwdValid;
    private TitleBar titleBar;
    private View decorView;
    /**
     * screenHeight is the last measured visible frame height and stays 0 until the first layout
     * pass; keyboardHeight starts at 86dp and is replaced by the logo's real height when a field
     * gains focus.
     */
    private int screenHeight, keyboardHeight;
    private ImageView logoImage;
    private ImageView pwdVisibleIcon;

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected boolean isImmersiveEnabled() {
        return false;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected void initViews() {
        // Marks the window content as secure, so Android keeps it out of screenshots and
        // non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        TutorialActivity.showOnVersionUpgrade(this);
        setContentView(R.layout.activity_pwdlogin);

        logoImage = (ImageView) findViewById(R.id.iv_logo);

        nextButton = (Button) findViewById(R.id.btn_next);
        registerButton = (TextView) findViewById(R.id.btn_register);
        forgetPwdButton = (TextView) findViewById(R.id.btn_forget_pwd);
        verifyCodeLoginButton = (TextView) findViewById(R.id.btn_verifycode_login);
        mobileEdit = (PhoneClearEditText) findViewById(R.id.edit_mobile);
        pwdEdit = (ClearEditText) findViewById(R.id.edit_pwd);
        pwdVisibleIcon = (ImageView) findViewById(R.id.pwd_visible);
        // The password starts masked, and the eye icon's unselected state stands for masked.
        pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        pwdVisibleIcon.setSelected(false);

        titleBar = (TitleBar) findViewById(R.id.custom_titlebar);
        titleBar.setImmersive(ScreenUtils.isTranslucentStatus(this));

        nextButton.setOnClickListener(this);
        verifyCodeLoginButton.setOnClickListener(this);
        pwdVisibleIcon.setOnClickListener(this);
        forgetPwdButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        initListeners();
    }

    private void animateHeight(final View view, final int startHeight, final int endHeight) {
        // The animator counts 1 to 100 over 500 ms and each value is turned into a fraction; e.g.
        // from 200 to 0 px, value 25 gives fraction 0.25 and a height of 150 px, applied through
        // the layout params and requestLayout.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(1, 100);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private IntEvaluator evaluator = new IntEvaluator();

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Integer) animation.getAnimatedValue() / 100F;
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                int newHeight = evaluator.evaluate(fraction, startHeight, endHeight);
                layoutParams.height = newHeight;
                view.requestLayout();
            }
        });
        valueAnimator.setDuration(500).start();
    }

    private void initListeners() {
        keyboardHeight = UiUtils.dpToPx(86);
        decorView = getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                checkKeyboard();
            }
        });
        mobileEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // A logo height of 0 means it is already collapsed, so there is nothing to
                // animate; otherwise its current height is saved so checkKeyboard can restore it.
                if (hasFocus && logoImage.getHeight() != 0) {
                    keyboardHeight = logoImage.getHeight();
                    animateHeight(logoImage, keyboardHeight, 0);
                }
            }
        });
        pwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus && logoImage.getHeight() != 0) {
                    keyboardHeight = logoImage.getHeight();
                    animateHeight(logoImage, keyboardHeight, 0);
                }
            }
        });
    }

    // when the visible area grows back (keyboard hidden), the logo is shown again
    private void checkKeyboard() {
        Rect r = new Rect();
        decorView.getWindowVisibleDisplayFrame(r);
        int newScreenHeight = r.height();

        // The first layout only records a baseline height.
        if (screenHeight == 0) {
            screenHeight = newScreenHeight;
        } else if (screenHeight != newScreenHeight) {
            // Example: the visible height goes from 1200 to 1900 px with a 300 px logo; the 700 px
            // gain exceeds 300, so the logo expands back and focus is cleared so that tapping a
            // field collapses it again. Any other height change only updates the baseline.
            if (newScreenHeight - screenHeight > keyboardHeight) {
                animateHeight(logoImage, 0, keyboardHeight);
                mobileEdit.clearFocus();
                pwdEdit.clearFocus();
            }
            screenHeight = newScreenHeight;
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        ActionTracker.logPage("page_zcdl_mmdl");
        setTitleBarVisible(false);
        String mobile = getIntent().getStringExtra("mobile");

        // The mobile comes from the intent extra, or from the saved "user_mobile" preference when
        // the extra is null or empty.
        if (TextUtils.isEmpty(mobile)) {
            mobileEdit.setText(PreferenceUtils.getString(BaseApp.getInstance(), "user_mobile"));
        } else {
            mobileEdit.setText(mobile);
        }
        // The watchers are attached after the prefill, so the button stays disabled until the user
        // edits either field.
        nextButton.setEnabled(false);

        mobileEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Spaces are stripped from the mobile number before validation, the same way login
                // and the navigation buttons strip them.
                mobileValid = IdCardUtils.isMobile(mobileEdit.getText().toString().replace(" ", ""));
                pwdValid = !TextUtils.isEmpty(pwdEdit.getText().toString());
                nextButton.setEnabled(mobileValid && pwdValid);
            }
        });

        pwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mobileValid = IdCardUtils.isMobile(mobileEdit.getText().toString().replace(" ", ""));
                pwdValid = !TextUtils.isEmpty(pwdEdit.getText().toString());
                nextButton.setEnabled(mobileValid && pwdValid);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes this screen and also calls BaseApp's exit, instead of returning to a
        // previous screen.
        finish();
        BaseApp.getInstance().exit();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_next:
                ActionTracker.logClick("page_zcdl_mmdl", "button_dl");
                StatService.trackCustomKVEvent(PwdLoginActivity.this, "JkyLoginLoginButton", null);
                login();
                break;
            case R.id.pwd_visible:
                StatService.trackCustomKVEvent(PwdLoginActivity.this, "JkyLoginEyeButton", null);
                if (!pwdVisibleIcon.isSelected()) {
                    // Toggles between visible and masked input, with the icon's selected state
                    // tracking which one is active.
                    pwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    pwdVisibleIcon.setSelected(true);
                } else {
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    pwdVisibleIcon.setSelected(false);
                }
                // Puts the cursor back at the end of the password after the input type changes.
                pwdEdit.setSelection(pwdEdit.getText().toString().length());
                break;
            case R.id.btn_register:
                ActionTracker.logClick("page_zcdl_mmdl", "button_wjmm");
                StatService.trackCustomKVEvent(PwdLoginActivity.this, "JkyLoginRegisteredAccount", null);
                // Registration and forgot-password both open RegisterWithPwdActivity; only
                // registration passes register_type true, while forgot-password passes the mobile
                // number.
                startActivity(new Intent(this, RegisterWithPwdActivity.class)
                        .putExtra("register_type", true));
                break;
            case R.id.btn_forget_pwd:
                ActionTracker.logClick("page_zcdl_mmdl", "button_zczh");
                StatService.trackCustomKVEvent(PwdLoginActivity.this, "JkyLoginForgotPasswordButton", null);
                mobile = mobileEdit.getText().toString().replace(" ", "");
                startActivity(new Intent(this, RegisterWithPwdActivity.class)
                        .putExtra("mobile", IdCardUtils.isMobile(mobile) ? mobile : ""));
                break;
            case R.id.btn_verifycode_login:
                ActionTracker.logClick("page_zcdl_mmdl", "button_yzmdl");
                StatService.trackCustomKVEvent(PwdLoginActivity.this, "JkyLoginVerificationCodeLogin", null);
                mobile = mobileEdit.getText().toString().replace(" ", "");
                startActivity(new Intent(this, VerifyCodeLoginActivity.class)
                        .putExtra("mobile", IdCardUtils.isMobile(mobile) ? mobile : ""));
                // Verification-code login replaces this screen instead of stacking on top of it.
                finish();
                break;
            default:
                break;
        }
    }

    private void login() {
        String mobile = mobileEdit.getText().toString().replace(" ", "");
        String pwd = pwdEdit.getText().toString();
        // The password format is checked locally, and a failing password shows a toast without any
        // request.
        if (!IdCardUtils.isPassword(pwd)) {
            UiUtils.showToast(PwdLoginActivity.this,
                    getString(R.string.password_invalidate));
            return;
        }
        // The credentials are written onto the current User object, which is then passed to login.
        User user = UserManager.getInstance().getCurrentUser();
        user.pwd = pwd;
        user.mobile = mobile;
        UserManager.getInstance().login(user, new RequestCallback() {
            @Override
            public void onStart() {
                super.onStart();
                UiUtils.showLoadingDialog(PwdLoginActivity.this);
            }

            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);
                PreferenceUtils.putBoolean(PwdLoginActivity.this, "key_has_pwd_login", true);
                startActivity(new Intent(PwdLoginActivity.this, MainActivity.class));
                // The loading dialog is dismissed here before finish, because onFinish skips
                // dismissal once the activity is finishing.
                UiUtils.dismissLoadingDialog(PwdLoginActivity.this);
                finish();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (!isFinishing()) {
                    UiUtils.dismissLoadingDialog(PwdLoginActivity.this);
                }
            }
        });
    }

    @Override
    public void onEvent(AccountChangeEvent event) {
        // A login event clears the activities above MainActivity and closes this screen; a logout
        // event is ignored.
        if (event.isLogin) {
            UiUtils.dismissLoadingDialog(this);
            startActivity(new Intent(this, MainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        }
    }

    /**
     * A password reset event closes this screen.
     */
    public void onEvent(ResetPasswordEvent event) {
        finish();
    }
}
