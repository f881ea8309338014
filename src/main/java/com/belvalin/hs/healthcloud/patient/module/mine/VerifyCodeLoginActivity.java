/*
 * Verification-code login screen: the user enters a phone number, requests an SMS code, types a
 * six-digit code and logs in through UserManager.fastLogin. initData relies on the views bound in
 * initViews. It fills in the phone number, adds text watchers that enable the buttons, and
 * attaches to the shared "login" SmsCountdown, so a countdown survives leaving and reopening the
 * screen. Focus listeners collapse the logo, and a layout listener restores it when the visible
 * window grows back. A successful login, from the fastLogin callback or an AccountChangeEvent,
 * opens MainActivity and closes this screen.
 */
package com.belvalin.hs.healthcloud.patient.module.mine;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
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

public class VerifyCodeLoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Both text watchers recompute these flags; the login button is enabled only when both are
     * true.
     */
    public boolean phoneValid;
    public boolean codeValid;
    private ImageView logoView;
    private Button nextButton;
    private TextView registerButton;
    private TextView pwdLoginButton;
    private TextView sendSmsButton;
    private RelativeLayout countLayout;
    private TextView countText;
    private PhoneClearEditText phoneEdit;
    private ClearEditText codeEdit;
    private TitleBar titleBar;
    private View decorView;
    /**
     * Height of the visible window frame at the last layout pass; 0 means no baseline has been
     * recorded yet.
     */
    private int visibleHeight;
    /**
     * Height the logo is restored to, and the growth threshold that marks the keyboard as closed.
     */
    private int logoHeight;
    private void animateLogoHeight(View view, int heightFrom, int heightTo) {
        // The animator runs from 1 to 100 and each value is turned into a fraction: at 50, a
        // height from 258 to 0 evaluates to 258 + 0.5 × (0 − 258) = 129.
        ValueAnimator animator = ValueAnimator.ofInt(1, 100);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private IntEvaluator mEvaluator = new IntEvaluator();
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (int) animation.getAnimatedValue();
                float progress = currentValue / 100f;
                int height = mEvaluator.evaluate(progress, heightFrom, heightTo);
                // Each frame writes the height into the layout params and requests a layout so the
                // view resizes.
                view.getLayoutParams().height = height;
                view.requestLayout();
            }
        });
        animator.setDuration(500).start();
    }
    // Collapses the logo while an input has focus and restores it once the keyboard closes
    private void setupKeyboardListeners() {
        // 86dp is used until a focus listener captures the logo's real height.
        logoHeight = UiUtils.dpToPx(86);
        decorView = getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustLogoForKeyboard();
            }
        });
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The height check skips the collapse when the logo is already at 0, and it saves
                // the current height so the logo can grow back to it.
                if (hasFocus && logoView.getHeight() != 0) {
                    logoHeight = logoView.getHeight();
                    animateLogoHeight(logoView, logoHeight, 0);
                }
            }
        });
        codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && logoView.getHeight() != 0) {
                    logoHeight = logoView.getHeight();
                    animateLogoHeight(logoView, logoHeight, 0);
                }
            }
        });
    }

    private void adjustLogoForKeyboard() {
        Rect r = new Rect();
        decorView.getWindowVisibleDisplayFrame(r);
        int visibleHeightCurrent = r.height();
        // The first layout pass only records the baseline and does not act on it.
        if (visibleHeight == 0) {
            visibleHeight = visibleHeightCurrent;
            return;
        }
        if (visibleHeight == visibleHeightCurrent) {
            return;
        }
        // The visible area grew by more than the logo height: the keyboard was hidden
        if (visibleHeightCurrent - visibleHeight > logoHeight) {
            // For example, a frame that goes from 700 to 1200 px with logoHeight 258 grows by 500,
            // which exceeds 258, so the logo grows back. Clearing focus lets the next tap on an
            // input fire a focus gain and collapse the logo again.
            animateLogoHeight(logoView, 0, logoHeight);
            phoneEdit.clearFocus();
            codeEdit.clearFocus();
        }
        // Shrinks, such as the keyboard opening, also update the baseline, so the next growth is
        // measured from the keyboard-open height.
        visibleHeight = visibleHeightCurrent;
    }
    private void doLogin() {
        // Spaces are stripped before the number is sent.
        String phone = phoneEdit.getText().toString().replace(" ", "");
        String verifycode = codeEdit.getText().toString();
        // Only emptiness is checked here; the button that calls this is enabled only once the code
        // has six characters.
        if (TextUtils.isEmpty(verifycode)) {
            UiUtils.showToast(this, "验证码不能为空！");
        } else {
            // The current user object is reused as the request body, with the code and number
            // written onto it.
            User user = UserManager.getInstance().getCurrentUser();
            user.verify_code = verifycode;
            user.mobile = phone;
            UserManager.getInstance().fastLogin(user, new RequestCallback() {
                @Override
                public void onStart() {
                    super.onStart();
                    UiUtils.showLoadingDialog(VerifyCodeLoginActivity.this);
                }
                @Override
                public void onSuccess(Object data) {
                    super.onSuccess(data);
                    // Records that this login used a code rather than a password.
                    PreferenceUtils.putBoolean(VerifyCodeLoginActivity.this, "key_has_pwd_login", false);
                    startActivity(new Intent(VerifyCodeLoginActivity.this, MainActivity.class));
                    UiUtils.dismissLoadingDialog(VerifyCodeLoginActivity.this);
                    finish();
                }
                @Override
                public void onFinish() {
                    super.onFinish();
                    // On success the dialog was already dismissed before finish(), so a finishing
                    // activity skips this dismissal.
                    if (! isFinishing())
                        UiUtils.dismissLoadingDialog(VerifyCodeLoginActivity.this);
                }
            });
        }
    }
    private void requestVerifyCode() {
        String phone = phoneEdit.getText().toString().replace(" ", "");
        if (IdCardUtils.isMobile(phone)) {
            UserManager.getInstance().sendVerifyCode(phone, UserManager.VERIFY_TYPE_LOGIN, new RequestCallback<JSONObject>() {
                @Override
                public void onStart() {
                    super.onStart();
                    UiUtils.showLoadingDialog(VerifyCodeLoginActivity.this);
                }
                @Override
                public void onFinish() {
                    super.onFinish();
                    UiUtils.dismissLoadingDialog(VerifyCodeLoginActivity.this);
                    // The countdown starts only when the callback's success flag is set, so a
                    // failed send leaves the send button in place.
                    if (success)
                        showCountdown();
                }
            });
        } else {
            UiUtils.showToast(this, "手机号不正确");
        }
    }
    private void showCountdown() {
        sendSmsButton.setVisibility(View.GONE);
        countLayout.setVisibility(View.VISIBLE);
        // A right padding of 51dp leaves room for the countdown view; the listener's onFinish sets
        // it back to 85dp for the send button.
        codeEdit.setPadding(codeEdit.getPaddingLeft(), codeEdit.getPaddingTop(), UiUtils.dpToPx(51), codeEdit.getPaddingBottom());
        SmsCountdown.getInstance().startCountdown("login");
    }
    @Override
    protected void initData(Bundle savedInstanceState) {
        ActionTracker.logPage("page_zcdl_yzmdl");
        setTitleBarVisible(false);
        // A "mobile" extra takes priority; without one, the last saved number is shown.
        String phone = getIntent().getStringExtra("mobile");
        if (TextUtils.isEmpty(phone)) {
            phoneEdit.setText(PreferenceUtils.getString(BaseApp.getInstance(), "user_mobile"));
        } else {
            phoneEdit.setText(phone);
        }
        // Any non-empty text enables sending; requestVerifyCode checks the number's format on
        // click.
        sendSmsButton.setEnabled(!phoneEdit.getText().toString().isEmpty());
        sendSmsButton.setTextColor((!phoneEdit.getText().toString().isEmpty() ? getResources().getColor(R.color.tc5) : getResources().getColor(R.color.tc4)));
        nextButton.setEnabled(false);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                phoneValid = IdCardUtils.isMobile(phoneEdit.getText().toString().replace(" ", ""));
                // The code counts as valid only at exactly 6 characters, so "12345" keeps the
                // login button disabled.
                codeValid = !codeEdit.getText().toString().isEmpty() && codeEdit.getText().toString().length() == 6;
                nextButton.setEnabled(phoneValid && codeValid);
                sendSmsButton.setEnabled(!phoneEdit.getText().toString().isEmpty());
                sendSmsButton.setTextColor((!phoneEdit.getText().toString().isEmpty() ? getResources().getColor(R.color.tc5) : getResources().getColor(R.color.tc4)));
            }
        });
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                phoneValid = IdCardUtils.isMobile(phoneEdit.getText().toString().replace(" ", ""));
                codeValid = !codeEdit.getText().toString().isEmpty() && codeEdit.getText().toString().length() == 6;
                nextButton.setEnabled(phoneValid && codeValid);
            }
        });
        // This is registered before showCountdown runs below, so a resumed timer is created with
        // this screen's listener and not one from an earlier screen.
        SmsCountdown.getInstance().registerListener("login", new SmsCountdown.CountDownListener() {
            @Override
            public void onTick(long millis) {
                // Integer division drops the milliseconds: 42999 ms shows as "42s".
                countText.setText(millis / 1000 + "s");
            }
            @Override
            public void onFinish() {
                sendSmsButton.setVisibility(View.VISIBLE);
                sendSmsButton.setText("重新获取");
                countLayout.setVisibility(View.GONE);
                codeEdit.setPadding(codeEdit.getPaddingLeft(), codeEdit.getPaddingTop(), UiUtils.dpToPx(85), codeEdit.getPaddingBottom());
            }
        });
        // Reopening the screen during a countdown shows it again and continues from the remaining
        // time.
        if (SmsCountdown.getInstance().isCounting("login")) {
            showCountdown();
        }
    }
    @Override
    protected boolean isTitleBarHidden(){return false;}
    @Override
    protected boolean needsLoginCheck(){
        return false;
    }

    @Override
    protected boolean requiresLogin(){
        return false;
    }

    @Override
    protected boolean isStatusBarLight(){
        return true;
    }
    @Override
    protected void initViews() {
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        // Opening this screen while logged in clears the session. finish() does not return from
        // this method, so the views below are still bound.
        if (UserManager.getInstance().isLoggedIn()) {
            UserManager.getInstance().clearSession(null);
            finish();
        }
        TutorialActivity.showOnVersionUpgrade(this);
        setContentView(R.layout.activity_login);
        logoView = (ImageView) findViewById(R.id.iv_logo);
        nextButton = ((Button) findViewById(R.id.btn_next));
        registerButton = ((TextView) findViewById(R.id.btn_register));
        pwdLoginButton = ((TextView) findViewById(R.id.btn_pwd_login));
        countLayout = ((RelativeLayout) findViewById(R.id.rl_count));
        countText = ((TextView) findViewById(R.id.tv_count));
        sendSmsButton = ((TextView) findViewById(R.id.tv_sendSms));
        phoneEdit = ((PhoneClearEditText) findViewById(R.id.edit_mobile));
        codeEdit = ((ClearEditText) findViewById(R.id.edit_verifycode));
        titleBar = (TitleBar) findViewById(R.id.custom_titlebar);
        titleBar.setImmersive(ScreenUtils.isTranslucentStatus(this));
        nextButton.setOnClickListener(this);
        sendSmsButton.setOnClickListener(this);
        pwdLoginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        setupKeyboardListeners();
    }
    @Override
    public void onBackPressed() {
        // Back exits the whole app through BaseApp.exit instead of returning to a previous screen.
        finish();
        BaseApp.getInstance().exit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next: {
                ActionTracker.logClick("page_zcdl_yzmdl","button_dl");
                StatService.trackCustomKVEvent(VerifyCodeLoginActivity.this, "JkyLoginVerificationCodeLoginLogin", null);
                doLogin();
                break;
            }
            case R.id.tv_sendSms: {
                ActionTracker.logClick("page_zcdl_yzmdl","button_djhq");
                StatService.trackCustomKVEvent(VerifyCodeLoginActivity.this, "JkyLoginVerificationCodeLogin", null);
                requestVerifyCode();
                break;
            }
            case R.id.btn_register: {
                ActionTracker.logClick("page_zcdl_yzmdl","button_zczh");
                StatService.trackCustomKVEvent(VerifyCodeLoginActivity.this, "JkyLoginVerificationCodeLoginRegisteredAccount", null);
                startActivity(new Intent(this, RegisterWithPwdActivity.class).putExtra("register_type", true));
                break;
            }
            case R.id.btn_pwd_login: {
                ActionTracker.logClick("page_zcdl_yzmdl","button_mmdl");
                StatService.trackCustomKVEvent(VerifyCodeLoginActivity.this, "JkyLoginVerificationCodeLoginPasswordLogin", null);
                String mobile = phoneEdit.getText().toString().replace(" ", "");
                // The number is passed on only when it is valid, otherwise an empty string is
                // passed. This screen is finished, so the password screen replaces it.
                startActivity(new Intent(this, PwdLoginActivity.class).putExtra("mobile", IdCardUtils.isMobile(mobile) ? mobile : ""));
                finish();
                break;
            }
            default: {
                break;
            }
        }
    }
    @Override
    public void onEvent(AccountChangeEvent event) {
        // Only login events act here; CLEAR_TOP brings MainActivity forward and removes any
        // activities above it.
        if (event.isLogin) {
            UiUtils.dismissLoadingDialog(this);
            startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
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
