/*
 * Sends an SMS code to the number in the "mobile" extra, lets the user type it, and signs in
 * through UserManager.fastLogin. The two static fields remember the last successful send across
 * instances. Reopening the page for the same number within 60 seconds therefore resumes the
 * remaining countdown instead of sending again. While the countdown runs, the resend link is
 * swapped for a timer and the code field's right padding changes to match. A successful login
 * marks "key_isfirst_login" false, which takes FirstLoginActivity out of first-login mode, then
 * opens MainActivity and closes this page.
 */
package com.belvalin.hs.healthcloud.patient.module.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.PreferenceUtils;
import com.belvalin.hs.healthcloud.common.util.ScreenUtils;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.ClearEditText;
import com.belvalin.hs.healthcloud.common.view.TitleBar;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.AppConfigManager;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.User;
import com.belvalin.hs.healthcloud.patient.module.MainActivity;
import com.belvalin.hs.healthcloud.patient.module.WebViewActivity;
import com.belvalin.hs.healthcloud.patient.stat.ActionTracker;

public class FirstVerifyCodeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both fields are set only in sendVerifyCode's onSuccess. Being static, they outlive this
     * activity and are shared by every instance in the process.
     */
    public static long lastSendTime = 0; //上次发送验证码的时间
    public static String lastSendMobile; //上次发送验证码的手机号

    private String mobile;
    private boolean loggedInBefore;

    private Button submitButton;
    private ClearEditText codeEdit;
    private TextView sendSmsText;
    private TextView countText;//倒计时的文字
    private RelativeLayout countDownLayout; //倒计时的控件
    private TextView privacyText; //隐私说明
    private TitleBar titleBar;
    private CountDownTimer countDownTimer; //倒计时

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        ActionTracker.logPage("page_zcdl_zcyzm");

        // Defaults to false, which selects the first-login SMS type, when the extra is missing.
        loggedInBefore = getIntent().getBooleanExtra("type", false);
        mobile = this.getIntent().getStringExtra("mobile");
        // Without a number there is nothing to send or verify, so the page closes at once; the
        // return also skips the send and the watcher setup below.
        if (TextUtils.isEmpty(mobile)) {
            finish();
            return;
        }

        //点击跳转短信验证码界面发送短信，定时为60s
        if(mobile.equals(lastSendMobile)){    //限制60秒内输入同一个手机号重新发送
            // Remaining wait in ms. If the last send to this number was 20 000 ms ago, delta = 60
            // 000 − 20 000 = 40 000, so a 40 s countdown resumes and no SMS is sent. At 60 000 ms
            // or more, delta is ≤ 0 and a new code is requested.
            long delta = 60 * 1000 - (System.currentTimeMillis() - lastSendTime);
            if (delta > 0){
                startCountDown(delta);
            }else{
                sendVerifyCode();
            }
        }else{
            sendVerifyCode();
        }


        submitButton.setEnabled(false);
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enabled only at exactly six characters: "12345" keeps it disabled, "123456"
                // enables it, and a seventh character disables it again.
                submitButton.setEnabled(!codeEdit.getText().toString().isEmpty() && codeEdit.getText().toString().length() == 6);
            }
        });
    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    @Override
    protected boolean hasDefaultBackground() {
        return false;
    }

    @Override
    protected boolean canSwipeBack() {
        return true;
    }

    @Override
    protected void initView() {

        //防止截屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_verifycode);
        codeEdit = (ClearEditText) findViewById(R.id.edit_verifycode);
        sendSmsText = (TextView) findViewById(R.id.tv_sendSms);
        submitButton = (Button) findViewById(R.id.btn_submit);
        countDownLayout = (RelativeLayout) findViewById(R.id.rl_count);
        countText = (TextView) findViewById(R.id.tv_count);
        privacyText = (TextView) findViewById(R.id.tv_user_privacy);
        titleBar = (TitleBar) findViewById(R.id.custom_titlebar);

        titleBar.setImmersive(ScreenUtils.isTranslucentStatus(this));
        titleBar.setLeftImageResource(R.mipmap.ic_back_gray);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sendSmsText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        privacyText.setOnClickListener(this);
    }

    /**
     * 开始倒计时
     *
     * @param time 倒计时总时间
     */
    private void startCountDown(long time) {
        // Hides the resend link and shows the timer; onFinish restores both.
        sendSmsText.setVisibility(View.GONE);
        countDownLayout.setVisibility(View.VISIBLE);
        // Right padding becomes 51 dp while the timer shows; onFinish sets it to 85 dp when the
        // resend link comes back.
        codeEdit.setPadding(codeEdit.getPaddingLeft(), codeEdit.getPaddingTop(), UiUtils.dpToPx(51), codeEdit.getPaddingBottom());
        // Ticks once per second and shows whole seconds, truncated, so 39 999 ms left displays
        // "39s".
        countDownTimer = new CountDownTimer(time, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                countText.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                // After expiry the link reads "重新获取", and clicking it reaches sendVerifyCode
                // through onClick.
                sendSmsText.setVisibility(View.VISIBLE);
                sendSmsText.setText("重新获取");
                countDownLayout.setVisibility(View.GONE);
                codeEdit.setPadding(codeEdit.getPaddingLeft(), codeEdit.getPaddingTop(), UiUtils.dpToPx(85), codeEdit.getPaddingBottom());
            }
        };
        countDownTimer.start();
    }

    private void submitVerifyCode() {
        final String code = codeEdit.getText().toString();
        if (TextUtils.isEmpty(code)) {
            UiUtils.showToast(this, "验证码不能为空！");
        } else {
            // 使用最新验证码组装User
            User user = UserManager.getInstance().getCurrentUser();
            // Sets the code and number on the object getCurrentUser returned and passes that same
            // object to fastLogin.
            user.verify_code = code;
            user.mobile = mobile;

            UserManager.getInstance().fastLogin(user, new RequestCallback(){

                @Override
                public void onStart() {
                    super.onStart();
                    // The isFinishing checks skip dialog work once the page is already closing.
                    if (!isFinishing()) {
                        UiUtils.showLoadingDialog(FirstVerifyCodeActivity.this);
                    }
                }

                @Override
                public void onSuccess(Object obj) {
                    super.onSuccess(obj);
                    // On success, MainActivity comes up with CLEAR_TOP. The first-login flag is
                    // then cleared, so later visits to FirstLoginActivity allow back navigation,
                    // and finally the dialog is dismissed and this page finishes.
                    FirstVerifyCodeActivity.this.startActivity(new Intent(FirstVerifyCodeActivity.this, MainActivity.class).addFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    PreferenceUtils.putBoolean(FirstVerifyCodeActivity.this, "key_isfirst_login", false);
                    UiUtils.dismissLoadingDialog(FirstVerifyCodeActivity.this);
                    finish();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if (!isFinishing()) {
                        UiUtils.dismissLoadingDialog(FirstVerifyCodeActivity.this);
                    }
                }
            });
        }
    }

    /**
     * 发送短信验证码
     */

    private void sendVerifyCode() {
        // loggedInBefore comes from FirstLoginActivity's loggedInBefore and selects which SMS type is
        // requested.
        UserManager.getInstance().sendVerifyCode(mobile, loggedInBefore ? UserManager.SMS_TYPE_LOGIN : UserManager.SMS_TYPE_FIRST_LOGIN, new RequestCallback<JSONObject>() {
            @Override
            public void onStart() {
                super.onStart();
                // The dialog shown here is dismissed in onFinish whether the request succeeds or
                // not.
                UiUtils.showLoadingDialog(FirstVerifyCodeActivity.this);
            }

            @Override
            public void onSuccess(JSONObject object) {
                super.onSuccess(object);
                lastSendTime = System.currentTimeMillis(); // 点发送的时候就开始计时
                // Recorded only after a successful send, so a failed request keeps the previous
                // throttle state and starts no countdown.
                lastSendMobile = mobile;
                // A full 60 s, matching the window checked in initData.
                startCountDown(60000);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UiUtils.dismissLoadingDialog(FirstVerifyCodeActivity.this);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                ActionTracker.logClick("page_zcdl_zcyzm", "button_dl");
                StatService.trackCustomKVEvent(this, "JkyLoginRegisterLoginButton", null);
                submitVerifyCode();
                break;
            case R.id.tv_user_privacy:
                StatService.trackCustomKVEvent(this, "JkyLoginUserAgreement", null);
                // 用户协议
                if(AppConfigManager.getInstance().getCommon()!=null){
                    new WebViewActivity.IntentBuilder(this)
                            .url(AppConfigManager.getInstance().getCommon().userAgreement)
                            .needCheckLogin(false).start();
                }
                break;
            case R.id.tv_sendSms:
                ActionTracker.logClick("page_zcdl_zcyzm", "button_scfs");
                StatService.trackCustomKVEvent(this, "JkyLoginRegisterReacquisition", null);
                // A manual resend goes straight to the request; the 60-second check in initData
                // applies only when the page opens.
                sendVerifyCode();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from updating views after destroy. The timer is
        // null if no countdown ever started, for example when the first send failed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // 返回
        ActionTracker.logClick("page_zcdl_zcyzm", "button_fh");
    }

}
