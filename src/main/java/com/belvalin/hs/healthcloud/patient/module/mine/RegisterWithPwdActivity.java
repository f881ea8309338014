/*
 * Runs either new-account registration or forgotten-password reset on one screen, picked by the
 * boolean intent extra "register_type". The user enters a mobile number, a 6-character SMS code, a
 * password and its confirmation. Text watchers enable the next button, and a click runs local
 * checks and an optional leaked-password warning. Registration then calls register and closes;
 * reset checks the code, changes the password, logs in silently and opens MainActivity. The
 * keyboard listeners collapse and restore the logo through the shared keyboardThreshold and
 * lastWindowHeight, and SmsCountdown keeps one timer per flow key. initData reads the views bound
 * in initView, so it must run after it.
 */
package com.belvalin.hs.healthcloud.patient.module.mine;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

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
import com.belvalin.hs.healthcloud.patient.api.AppConfigManager;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.User;
import com.belvalin.hs.healthcloud.patient.entity.event.ResetPasswordEvent;
import com.belvalin.hs.healthcloud.patient.module.MainActivity;
import com.belvalin.hs.healthcloud.patient.module.WebViewActivity;
import com.belvalin.hs.healthcloud.patient.stat.ActionTracker;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.greenrobot.event.EventBus;

/**
 * 用户注册或忘记密码(需要校验验证码)
 */
public class RegisterWithPwdActivity extends BaseActivity implements View.OnClickListener {

  private ImageView logoView;

  private EditText mobileEdit;

  private EditText verifyCodeEdit;

  private TextView verifyCodeButton;

  private RelativeLayout countdownLayout;

  private TextView countdownText;

  private ClearEditText pwdEdit;

  private ClearEditText confirmPwdEdit;

  private ImageView pwdVisibleToggle;

  private ImageView confirmVisibleToggle;

  private Button nextButton;

  private ScrollView scrollView;

  private LinearLayout contractLayout;

  private TitleBar titleBar;

  /**
   * Set only by updateNextButtonState, which recomputes all four on every call and reads them only
   * there; until its first call they are null.
   */
  private Boolean mobileValid;
  private Boolean codeValid;

  private Boolean passwordValid;
  private Boolean confirmValid;

  /**
   * Filled by checkPasswordAndSubmit once the local checks pass; submitNewPassword and
   * verifyCodeAndProceed read it when they build the User.
   */
  private String password;

  private UserManager userManager;

  /**
   * Starts as 86dp in pixels and is replaced by the measured logo height when a field gains focus.
   * It is both the smallest window growth treated as the keyboard closing and the height the logo
   * is restored to.
   */
  private int keyboardThreshold;

  private View rootView;
  /**
   * Zero means no visible-frame height has been recorded yet; the first layout pass only stores a
   * baseline.
   */
  private int lastWindowHeight;

  private boolean isRegister;

  /**
   * Built on the first leak warning and kept, so later warnings just show the same dialog again.
   */
  private Dialog leakWarningDialog;

  /**
   * Returning "" drops the whole insertion and returning null accepts it unchanged. The pattern
   * matches when the source text holds at least one character in U+4E00 to U+9FA5, so pasting
   * "ab中" inserts nothing at all.
   */
  public InputFilter chineseCharFilter = new InputFilter() {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
      Pattern pattern = Pattern.compile("^.*[\u4E00-\u9FA5]+.*$");
      Matcher matcher = pattern.matcher(source.toString());
      if (matcher.matches()) {
        return "";
      } else {
        return null;
      }

    }
  };

  /**
   * Scans only the inserted range start..end. One surrogate character, such as half of an emoji's
   * pair, or one OTHER_SYMBOL character rejects the whole insertion.
   */
  public InputFilter invalidCharFilter = new InputFilter() {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
      for (int i = start; i < end; i++) {
        int type = Character.getType(source.charAt(i));
        if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
          return "";
        }
      }
      return null;
    }
  };

  /**
   * 改变动画view的高度
   */
  private void animateViewHeight(final View view, final int fromHeight, final int toHeight) {
    // Runs 1..100 and divides by 100 to get the fraction. Example: from 120 to 0, a value of 50
    // gives a height of 60; the last frame gives exactly toHeight.
    ValueAnimator animator = ValueAnimator.ofInt(1, 100);
    // The evaluator lives in the listener, so each animation gets its own.
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      private IntEvaluator evaluator = new IntEvaluator();

      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        float fraction = (int) animation.getAnimatedValue() / (float) 100;
        int value = evaluator.evaluate(fraction, fromHeight, toHeight);
        // Writes into whatever layout params the view holds at that frame and requests layout, so
        // the new height shows at once; the view must already have layout params.
        view.getLayoutParams().height = value;
        view.requestLayout();
      }
    });
    // The collapse or restore takes 500 ms whatever the distance, so a taller logo moves faster.
    animator.setDuration(500).start();
  }

  /**
   * Sends the User to changePassword with first argument 0. Only on success does it record
   * "key_has_pwd_login" and hand the same User to resetPasswordAndEnter.
   */
  private void submitPasswordLogin(final User user) {
    userManager.changePassword(0, user, new RequestCallback<User>(){

      @Override
      public void onStart() {
        super.onStart();
        UiUtils.showLoadingDialog(RegisterWithPwdActivity.this);
        // Disabled while the request is in flight so a second tap cannot submit twice; onFinish
        // enables it again on success or failure.
        nextButton.setEnabled(false);
      }

      @Override
      public void onFinish() {
        super.onFinish();
        nextButton.setEnabled(true);
        UiUtils.dismissLoadingDialog(RegisterWithPwdActivity.this);
        if (isSuccess) {
          PreferenceUtils.putBoolean(RegisterWithPwdActivity.this, "key_has_pwd_login", true);
          resetPasswordAndEnter(user);
        }
      }
    });
  }

  /**
   * 重置入口密码后静默登录进入主界面
   */
  private void resetPasswordAndEnter(User user) {
    // Logs in with the same User built for the password change (mobile, code, new password), so
    // the user reaches the main screen without typing anything again.
    UserManager.getInstance().login(user, new RequestCallback<User>() {
      @Override
      public void onStart() {
        super.onStart();
        UiUtils.showLoadingDialog(RegisterWithPwdActivity.this);
      }

      @Override
      public void onSuccess(User response) {
        super.onSuccess(response);
        // The event is posted before MainActivity starts. FLAG_ACTIVITY_CLEAR_TOP brings an
        // existing MainActivity forward and removes the activities above it, and finish() closes
        // this screen too.
        EventBus.getDefault().post(new ResetPasswordEvent());
        startActivity(new Intent(RegisterWithPwdActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        UiUtils.dismissLoadingDialog(RegisterWithPwdActivity.this);
        finish();
      }

      @Override
      public void onFinish() {
        super.onFinish();
        // On success finish() has already run, so isFinishing() is true and this is skipped; on
        // failure the loading dialog is dismissed here.
        if (!isFinishing()) {
          UiUtils.dismissLoadingDialog(RegisterWithPwdActivity.this);
        }
      }

      @Override
      public boolean shouldShowError() {
        return false;
      }
    });
  }

  /**
   * Swaps in fresh WRAP_CONTENT params with a 0dp bottom margin while the keyboard is up and 40dp
   * otherwise. It is called right after animateViewHeight starts. The animator fetches
   * getLayoutParams() on every frame, so its heights go into these new params.
   */
  private void updateLogoMargin(boolean keyboardShown) {
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    params.gravity = Gravity.CENTER_HORIZONTAL;
    int marginDp = keyboardShown ? 0 : 40;
    params.bottomMargin = UiUtils.dpToPx(marginDp);
    logoView.setLayoutParams(params);
  }

  /**
   * Runs the format check, then the match check, then the leak check, which forceSubmit skips.
   * Only after all three does it store the password and branch on isRegister. A forced call still
   * repeats the first two checks on the current text.
   */
  private void checkPasswordAndSubmit(boolean forceSubmit) {
    final String pwd = pwdEdit.getText().toString();
    final String confirmPwd = confirmPwdEdit.getText().toString();

    if (!IdCardUtils.isPassword(pwd)) {
      UiUtils.showToast(this, getString(R.string.password_invalidate));
      return;
    }

    if (!pwd.equals(confirmPwd)) {
      UiUtils.showToast(this, "两次输入的密码不一致！");
      return;
    }

    if (!forceSubmit && IdCardUtils.isLeakedPassword(pwd)) {
      // The dialog listeners call checkPasswordAndSubmit again, and that reads the fields fresh.
      // So reusing the dialog from the first build stays correct even if the password has been
      // edited since.
      if (leakWarningDialog == null) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_confirm, null, false);
        TextView title = dialogView.findViewById(R.id.tv_confirm_title);
        TextView message = dialogView.findViewById(R.id.tv_confirm_msg);
        Button negativeBtn = dialogView.findViewById(R.id.btn_confirm_left);
        Button positiveBtn = dialogView.findViewById(R.id.btn_confirm_right);
        title.setText("温馨提示");
        message.setText(getString(R.string.notice_password_leak));
        negativeBtn.setText(getString(R.string.notice_password_leak_cancel));
        positiveBtn.setText(getString(R.string.notice_password_leak_ok));
        negativeBtn.setTextColor(getResources().getColor(R.color.tc5));
        negativeBtn.getPaint().setFakeBoldText(true);
        positiveBtn.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            leakWarningDialog.dismiss();
            // Runs the checks again with forceSubmit true, so the user's choice to keep this
            // password skips only the leak check.
            checkPasswordAndSubmit(true);
          }
        });
        negativeBtn.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            leakWarningDialog.dismiss();
          }
        });
        leakWarningDialog = UiUtils.showFullWidthDialog(this, dialogView);
      } else {
        leakWarningDialog.show();
      }
      // Nothing is submitted while the warning is open; submission continues only through the
      // positive button.
      return;
    }
    // Kept in a field because the request builders run later; in the reset path they run inside an
    // async callback.
    password = pwd;

    if (isRegister) {
      submitNewPassword();
    } else {
      verifyCodeAndProceed();
    }
  }

  /**
   * 控制软键盘弹出隐藏
   */
  private void setupFocusListeners() {
    // Default before the logo has been measured, so the keyboard check has a threshold on the
    // first layout passes.
    keyboardThreshold = UiUtils.dpToPx(86);
    rootView = getWindow().getDecorView();
    // Global layout fires on every layout pass of the decor view, including when the soft keyboard
    // resizes the window; that is how keyboard closing is detected.
    rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        onKeyboardVisibilityChanged();
      }
    });

    // Focusing a field collapses the logo from its current height to 0 and remembers that height
    // for the restore. The getHeight() != 0 guard stops a second focus from overwriting the saved
    // height with 0 while the logo is already collapsed. The three listeners below repeat this
    // rule.
    mobileEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus && logoView.getHeight() != 0) {
          keyboardThreshold = logoView.getHeight();
          animateViewHeight(logoView, keyboardThreshold, 0);
          updateLogoMargin(true);
        }
      }
    });
    verifyCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus && logoView.getHeight() != 0) {
          keyboardThreshold = logoView.getHeight();
          animateViewHeight(logoView, keyboardThreshold, 0);
          updateLogoMargin(true);
        }
      }
    });
    pwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus && logoView.getHeight() != 0) {
          keyboardThreshold = logoView.getHeight();
          animateViewHeight(logoView, keyboardThreshold, 0);
          updateLogoMargin(true);
        }
      }
    });
    confirmPwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus && logoView.getHeight() != 0) {
          keyboardThreshold = logoView.getHeight();
          animateViewHeight(logoView, keyboardThreshold, 0);
          updateLogoMargin(true);
        }
      }
    });
  }

  /**
   * 垂直方向键盘的显示隐藏调整logo高度
   */
  private void onKeyboardVisibilityChanged() {
    // Compares the visible window height with the last one. Growth above keyboardThreshold counts
    // as the keyboard closing. For example, 1200 to 2000 px is +800, which is above a 300 px
    // threshold, so the logo animates back from 0.
    Rect rect = new Rect();
    rootView.getWindowVisibleDisplayFrame(rect);
    int windowHeight = rect.height();

    if (lastWindowHeight == 0) {
      lastWindowHeight = windowHeight;
    } else if (lastWindowHeight != windowHeight) {
      if (windowHeight - lastWindowHeight > keyboardThreshold) {
        animateViewHeight(logoView, 0, keyboardThreshold);
        updateLogoMargin(false);
        // Clearing focus on all fields lets the next tap gain focus again, which fires the
        // collapse listener once more.
        mobileEdit.clearFocus();
        verifyCodeEdit.clearFocus();
        confirmPwdEdit.clearFocus();
        pwdEdit.clearFocus();
      }

      // Every change, including shrinking as the keyboard opens, becomes the new baseline, so only
      // the next growth is measured.
      lastWindowHeight = windowHeight;
    }
  }

  /**
   * 根据输入内容更新按钮可用状态
   */
  private void updateNextButtonState() {
    // Spaces are removed before the mobile check. The code must be exactly 6 characters; the
    // passwords only need to be non-empty here, and their format is checked at submit.
    mobileValid = IdCardUtils.isMobile(mobileEdit.getText().toString().replace(" ", ""));
    codeValid = !(verifyCodeEdit.getText().toString()).isEmpty() && verifyCodeEdit.getText().toString().length() == 6;
    passwordValid = !TextUtils.isEmpty(pwdEdit.getText().toString());
    confirmValid = !TextUtils.isEmpty(confirmPwdEdit.getText().toString());
    nextButton.setEnabled(mobileValid && codeValid && passwordValid && confirmValid);
  }

  /**
   * 发送验证码
   */
  private void requestVerifyCode() {
    // Spaces are removed before the mobile check. ACTION_1 is sent for registration and ACTION_3
    // for reset, and the countdown starts only after the request succeeds.
    final String mobile = mobileEdit.getText().toString().replace(" ", "");
    if (IdCardUtils.isMobile(mobile)) {
      userManager.sendVerifyCode(mobile, isRegister ? UserManager.ACTION_1 : UserManager.ACTION_3, new RequestCallback<String>() {
        @Override
        public void onStart() {
          super.onStart();
          UiUtils.showLoadingDialog(RegisterWithPwdActivity.this);
        }

        @Override
        public void onFinish() {
          super.onFinish();
          UiUtils.dismissLoadingDialog(RegisterWithPwdActivity.this);
          if (isSuccess) {
            showVerifyCodeCountdown();
          }
        }
      });
    } else {
      UiUtils.showToast(this, "手机号不正确");
    }
  }

  /**
   * 获取验证码动画
   */
  private void showVerifyCodeCountdown() {
    // Hides the button and shows the countdown, narrowing the code field's right padding to 51dp.
    // The countdown listener's onFinish restores 85dp when the button comes back.
    verifyCodeButton.setVisibility(View.GONE);
    countdownLayout.setVisibility(View.VISIBLE);
    verifyCodeEdit.setPadding(verifyCodeEdit.getPaddingLeft(), verifyCodeEdit.getPaddingTop(), UiUtils.dpToPx(51),
      verifyCodeEdit.getPaddingBottom());
    // The key keeps the registration timer apart from the reset timer.
    SmsCountdown.getInstance().startCountdown(isRegister ? "register" : "forget_pwd");
  }

  /**
   * 注册逻辑
   */
  private void submitNewPassword() {
    // Builds the User from the space-stripped mobile, the raw code and the already validated
    // password.
    final String mobile = mobileEdit.getText().toString().replace(" ", "");
    String verifyCode = verifyCodeEdit.getText().toString();

    User user = new User();
    user.mobile = mobile;
    user.verify_code = verifyCode;
    user.pwd = password;
    userManager.register(user, new RequestCallback<User>() {
      @Override
      public void onStart() {
        super.onStart();
        UiUtils.showLoadingDialog(RegisterWithPwdActivity.this);
      }

      @Override
      public void onFinish() {
        super.onFinish();
        UiUtils.dismissLoadingDialog(RegisterWithPwdActivity.this);
        // On success the first-login flag is cleared and the saved "input_mobile" draft removed
        // before closing. On failure the screen stays open with its input.
        if (isSuccess) {
          PreferenceUtils.putBoolean(RegisterWithPwdActivity.this, "key_isfirst_login", false);
          PreferenceUtils.remove(RegisterWithPwdActivity.this, "input_mobile");
          finish();
        }
      }
    });
  }

  /**
   * 忘记密码先校验验证码是否正确
   */
  private void verifyCodeAndProceed() {
    // Mobile and code are captured before the request, so the User sent to submitPasswordLogin
    // matches what the server checked even if the fields change meanwhile.
    final String mobile = mobileEdit.getText().toString().replace(" ", "");
    final String verifyCode = verifyCodeEdit.getText().toString();
    userManager.checkVerifyCode(mobile, verifyCode, new RequestCallback<String>() {
      @Override
      public void onStart() {
        super.onStart();
        UiUtils.showLoadingDialog(RegisterWithPwdActivity.this);
      }

      @Override
      public void onFinish() {
        super.onFinish();
        UiUtils.dismissLoadingDialog(RegisterWithPwdActivity.this);
        if (isSuccess) {
          User user = new User();
          user.mobile = mobile;
          user.verify_code = verifyCode;
          user.pwd = password;
          submitPasswordLogin(user);
        }
      }
    });
  }

  @Override
  protected void initData(Bundle savedInstanceState) {
    ActionTracker.logPage("page_zcdl_wjmmhqyzm");
    ActionTracker.logPage("page_zcdl_wjmmxmm");
    // A missing extra gives false, which means reset mode.
    isRegister = getIntent().getBooleanExtra("register_type", false);

    userManager = UserManager.getInstance();

    if (isRegister) {
      nextButton.setText("注册");
      // Registration pre-fills the "input_mobile" draft that back navigation saves.
      String mobile = PreferenceUtils.getString(this, "input_mobile");
      contractLayout.setVisibility(View.VISIBLE);
      mobileEdit.setText(mobile);
    } else {
      nextButton.setText("完成");
      // Reset prefers the intent's "mobile" and falls back to the stored "user_mobile" when it is
      // null or empty.
      String mobile = getIntent().getStringExtra("mobile");
      if (TextUtils.isEmpty(mobile)) {
        mobileEdit.setText(PreferenceUtils.getString(this, "user_mobile"));
      } else {
        mobileEdit.setText(mobile);
      }
    }

    // The code button is enabled only when the mobile field has text, and its colour follows: tc5
    // when enabled, tc4 when not.
    verifyCodeButton.setEnabled(!mobileEdit.getText().toString().isEmpty());
    verifyCodeButton.setTextColor(!mobileEdit.getText().toString().isEmpty() ?
      (getResources().getColor(R.color.tc5)) :
      ((getResources().getColor(R.color.tc4))));
    // The watchers are attached after the setText calls above, so they did not fire for the
    // pre-filled number; the button starts disabled until the user types.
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
        // Mobile edits refresh both the next button and the code button's enabled state and
        // colour.
        updateNextButtonState();

        verifyCodeButton.setEnabled(!mobileEdit.getText().toString().isEmpty());
        verifyCodeButton.setTextColor(!mobileEdit.getText().toString().isEmpty() ?
          (getResources().getColor(R.color.tc5)) :
          (getResources().getColor(R.color.tc4)));
      }
    });

    verifyCodeEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        updateNextButtonState();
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
        updateNextButtonState();
      }
    });

    confirmPwdEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        updateNextButtonState();
      }
    });

    // Both filters are set on both password fields, and either one can reject an insertion.
    pwdEdit.setFilters(new InputFilter[]{
      chineseCharFilter, invalidCharFilter
    });
    confirmPwdEdit.setFilters(new InputFilter[]{
      chineseCharFilter, invalidCharFilter
    });

    // Registered under this flow's key. onFinish puts back the button with "重新获取" and the 85dp
    // padding. onTick shows whole seconds by integer division, so 59500 ms displays "59s".
    SmsCountdown.getInstance().registerListener(isRegister ? "register" : "forget_pwd", new SmsCountdown.CountDownListener() {
      @Override
      public void onFinish() {
        verifyCodeButton.setVisibility(View.VISIBLE);
        verifyCodeButton.setText("重新获取");
        countdownLayout.setVisibility(View.GONE);
        verifyCodeEdit.setPadding(verifyCodeEdit.getPaddingLeft(),
          verifyCodeEdit.getPaddingTop(), UiUtils.dpToPx(85), verifyCodeEdit.getPaddingBottom());
      }

      @Override
      public void onTick(long millisUntilFinished) {
        countdownText.setText(millisUntilFinished / 1000 + "s");
      }
    });

    // If this flow's timer is still running, for example when the screen is reopened during a
    // countdown, the countdown is shown at once instead of the button.
    if (SmsCountdown.getInstance().isCounting(isRegister ? "register" : "forget_pwd")) {
      showVerifyCodeCountdown();
    }
  }

  @Override
  protected boolean isAnimationEnabled() {
    return false;
  }

  @Override
  protected boolean isLoginRequired() {
    return false;
  }

  @Override
  protected boolean isTitleBarVisible() {
    return true;
  }

  @Override
  protected void initView() {
    // FLAG_SECURE stops screenshots and screen recording of this window while passwords are on
    // screen.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    setContentView(R.layout.activity_forgetpwd_new);
    logoView = (ImageView) findViewById(R.id.iv_logo);
    mobileEdit = (EditText) findViewById(R.id.edit_mobile);
    verifyCodeEdit = (EditText) findViewById(R.id.edit_verify_code);
    verifyCodeButton = (TextView) findViewById(R.id.btn_verify_code);
    countdownLayout = (RelativeLayout) findViewById(R.id.rl_count);
    countdownText = (TextView) findViewById(R.id.tv_count);
    pwdEdit = (ClearEditText) findViewById(R.id.edit_pwd);
    confirmPwdEdit = (ClearEditText) findViewById(R.id.edit_confirm_pwd);
    pwdVisibleToggle = (ImageView) findViewById(R.id.pwd_visible);
    confirmVisibleToggle = (ImageView) findViewById(R.id.pwd_visible2);

    // Both password fields start masked with their toggles unselected; onClick treats the selected
    // state as "password visible".
    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    pwdVisibleToggle.setSelected(false);
    confirmPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    confirmVisibleToggle.setSelected(false);

    nextButton = (Button) findViewById(R.id.btn_next);
    scrollView = (ScrollView) findViewById(R.id.scroll_view);
    contractLayout = (LinearLayout) findViewById(R.id.ll_contract_agree);
    titleBar = (TitleBar) findViewById(R.id.custom_titlebar);

      titleBar.setImmersive(ScreenUtils.isTranslucentStatus(this));
      titleBar.setLeftImageResource(R.mipmap.ic_back_gray);
      titleBar.setLeftClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              // In registration mode the typed number is saved as a draft when it passes the
              // mobile check or is empty; an empty number stores "". The keyboard is hidden at
              // once, and finish() runs 50 ms later.
              if (isRegister && (IdCardUtils.isMobile(mobileEdit.getText().toString().replace(" ", "")) || TextUtils.isEmpty(mobileEdit.getText().toString()))) {
                  PreferenceUtils.putString(RegisterWithPwdActivity.this, "input_mobile", mobileEdit.getText().toString());
              }
              v.postDelayed(new Runnable() {
                  @Override
                  public void run() {
                      finish();
                  }
              }, 50);

              UiUtils.hideKeyboard(RegisterWithPwdActivity.this);
          }
      });


    nextButton.setOnClickListener(this);
    verifyCodeButton.setOnClickListener(this);
    pwdVisibleToggle.setOnClickListener(this);
    confirmVisibleToggle.setOnClickListener(this);

    findViewById(R.id.tv_user_privacy).setOnClickListener(this);
    setupFocusListeners();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // Same draft rule as the title bar's back arrow; here it runs after super.onBackPressed().
    if (isRegister && (IdCardUtils.isMobile(mobileEdit.getText().toString().replace(" ", "")) || TextUtils.isEmpty(mobileEdit.getText().toString()))) {
      PreferenceUtils.putString(this, "input_mobile", mobileEdit.getText().toString());
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_verify_code:
        requestVerifyCode();
        break;
      case R.id.btn_next:
        // Passes false so a leaked password gets the warning dialog first.
        checkPasswordAndSubmit(false);
        ActionTracker.logClick("page_zcdl_wjmmxmm", "button_qd");
        StatService.trackCustomKVEvent(this, "JkyLoginDetermineButton", null);
        break;
      case R.id.pwd_visible:
        StatService.trackCustomKVEvent(this, "JkyLoginForgotPasswordEyeButton", null);
        // Toggles between visible and masked input, then moves the cursor back to the end of the
        // text after the input type change.
        if (!pwdVisibleToggle.isSelected()) {
          pwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
          pwdVisibleToggle.setSelected(true);
        } else {
          pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
          pwdVisibleToggle.setSelected(false);
        }
        pwdEdit.setSelection(pwdEdit.getText().toString().length());
        break;
      case R.id.pwd_visible2:
        if (!confirmVisibleToggle.isSelected()) {
          confirmPwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
          confirmVisibleToggle.setSelected(true);
        } else {
          confirmPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
          confirmVisibleToggle.setSelected(false);
        }
        confirmPwdEdit.setSelection(confirmPwdEdit.getText().toString().length());
        break;

      case R.id.tv_user_privacy:
        StatService.trackCustomKVEvent(this, "JkyLoginUserAgreement", null);
        // The agreement page opens only when the common config has loaded; otherwise the tap does
        // nothing beyond the stat event.
        if (AppConfigManager.getInstance().getCommon() != null) {
          new WebViewActivity.IntentBuilder(this)
            .url(AppConfigManager.getInstance().getCommon().userAgreement)
            .needCheckLogin(false)
            .start();
        }
        break;
      default:
        break;
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Logged whenever the activity is destroyed, whether it closed by back, by success or
    // otherwise.
    ActionTracker.logClick("page_zcdl_wjmmxmm", "button_fh");
  }

  @Override
  protected boolean isSwipeBackEnabled() {
    return false;
  }
}
