/*
 * Gates each patient screen on login and gesture-lock state before it shows, and reacts to session
 * events posted on the default EventBus. redirectIfNeeded starts the password or verification-code
 * login page (chosen by the stored key_has_pwd_login flag) or gesture verification, and returns
 * true only when neither is needed. requiresLogin and isGestureRequired decide both the redirects
 * and how the token, account and gesture events finish the screen. Handlers run only between the
 * register in onCreate and the unregister in onDestroy.
 */
package com.belvalin.hs.healthcloud.patient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import de.greenrobot.event.EventBus;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belvalin.hs.healthcloud.common.entity.event.TokenEmptyEvent;
import com.belvalin.hs.healthcloud.common.entity.event.TokenExpiredEvent;
import com.belvalin.hs.healthcloud.common.util.PageTracker;
import com.belvalin.hs.healthcloud.common.util.PreferenceUtils;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.patient.api.GestureLockManager;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.User;
import com.belvalin.hs.healthcloud.patient.entity.event.AccountChangeEvent;
import com.belvalin.hs.healthcloud.patient.entity.event.GestureVerifyFailedEvent;
import com.belvalin.hs.healthcloud.patient.module.MainActivity;
import com.belvalin.hs.healthcloud.patient.module.home.healthrecord.gesture.GestureVerifyActivity;
import com.belvalin.hs.healthcloud.patient.module.mine.PwdLoginActivity;
import com.belvalin.hs.healthcloud.patient.module.mine.VerifyCodeLoginActivity;
import com.belvalin.hs.healthcloud.patient.stat.ActionTracker;

public abstract class BaseActivity extends com.belvalin.hs.healthcloud.common.BaseActivity {

    /**
     * Returning false means a redirect was started instead of showing this screen; the login
     * branch is tested first, so a logged-out user is never sent to gesture verification.
     */
    @Override
    protected boolean redirectIfNeeded() {
        // 判断是否已登录
        if (requiresLogin() && !UserManager.getInstance().isLoggedIn()) {
            // True sends the user to the password login page, while false or an unset flag sends
            // them to the verification-code page; CLEAR_TOP reuses a login activity already in the
            // task and drops the screens above it.
            if (PreferenceUtils.getBoolean(BaseActivity.this, "key_has_pwd_login", false)) {
                startActivity(new Intent(BaseActivity.this, PwdLoginActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

            } else {
                startActivity(new Intent(BaseActivity.this, VerifyCodeLoginActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        } else if (isGestureRequired() && GestureLockManager.shouldCheckGesture(this)) {
            // The current launch intent is packed as target_intent, so the gesture screen receives
            // the page that was being opened.
            Bundle bundle = new Bundle();
            bundle.putParcelable("target_intent", getIntent());
            startActivity(new Intent(this, GestureVerifyActivity.class)
                    .putExtras(bundle));
        } else {
            return true;
        }
        return false;
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleBar.setBackgroundResource(R.drawable.bg_main);
        /**
         * 覆盖父类的监听事件
         */
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backToMain();
                finish();
            }
        });
    }

    /**
     * True only when all five checks return true; any single false exempts the screen from login
     * redirects and from the session-event redirects below.
     */
    protected boolean requiresLogin() {
        return needLoginCheck() && needsLoginCheck() && isLoginRequired() && requiresLogin2() && isAuthRequired();
    }

    /**
     * Off by default; a subclass that returns true turns on the gesture check in redirectIfNeeded
     * and onResume and the close-on-failure handling.
     */
    protected boolean isGestureRequired() {
        return false;
    }

    /**
     * Returns true only when it started MainActivity, which happens when this activity is the task
     * root and is not MainActivity itself; callers still finish or go back afterwards.
     */
    public boolean backToMain() {
        if (isTaskRoot() && !(this instanceof MainActivity)) {
            startActivity(new Intent(BaseActivity.this, MainActivity.class));
            return true;
        } else {
            return false;
        }
    }

    /**
     * 在按下系统返回键的时候回到主页
     */
    @Override
    public void onBackPressed() {
        backToMain();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(TokenEmptyEvent event) {
        // Only a JSONObject payload is parsed into a User; any other payload, including null,
        // clears the session with a null user.
        User user = event.data instanceof JSONObject ? JSON.parseObject(event.data.toString(), User.class) : null;
        UserManager.getInstance().clearSession(user);
        if (requiresLogin()) {
            if (PreferenceUtils.getBoolean(this, "key_has_pwd_login", false)) {
                startActivity(new Intent(this, PwdLoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            } else {
                startActivity(new Intent(BaseActivity.this, VerifyCodeLoginActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
            // Finishing after the login page starts keeps back navigation from returning to a
            // screen that needs a session.
            finish();
        }
    }

    public void onEvent(TokenExpiredEvent event) {
        UiUtils.showToast(this, event.response.msg);
        // An empty data string gives a null user; the server message is shown before the session
        // is cleared.
        User user = !TextUtils.isEmpty(event.response.data) ? JSON.parseObject(event.response.data, User.class) : null;
        UserManager.getInstance().clearSession(user);
        if (requiresLogin()) {
            if (PreferenceUtils.getBoolean(this, "key_has_pwd_login", false)) {
                startActivity(new Intent(this, PwdLoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            } else {
                startActivity(new Intent(BaseActivity.this, VerifyCodeLoginActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
            finish();
        }
        // The flush runs only in the foreground screen, not in every registered activity that
        // receives the same event.
        if (isForeground) ActionTracker.flush();
    }

    public void onEvent(AccountChangeEvent event) {
        // Only a logout matters here; unlike the token handlers, these login intents carry no
        // CLEAR_TOP flag.
        if (!event.isLogin && requiresLogin()) {
            if (PreferenceUtils.getBoolean(BaseActivity.this, "key_has_pwd_login", false)) {
                startActivity(new Intent(this, PwdLoginActivity.class));
            } else {
                startActivity(new Intent(BaseActivity.this, VerifyCodeLoginActivity.class));
            }
            finish();
        }
    }

    public void onEvent(GestureVerifyFailedEvent event) {
        if (isGestureRequired()) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageTracker.trackPagePause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.trackPageResume(this);
        // Checked again on every resume, so coming back to the screen can require the gesture
        // again; unlike redirectIfNeeded, the launch intent is not forwarded here.
        if (isGestureRequired() && GestureLockManager.shouldCheckGesture(this)) {
            startActivity(new Intent(this, GestureVerifyActivity.class));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // If the main process is not in the foreground when this screen stops, the skip flag is
        // cleared so a later gesture check may apply.
        if (!((BaseApp) BaseApp.getInstance()).isMainProcess()) {
            GestureLockManager.setGestureSkipped(false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With a focused view, a touch on the activity hides the soft keyboard and returns that
        // call's result instead of the default handling.
        if(this.getCurrentFocus()!=null) {
            InputMethodManager manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
            return manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }
    /**
     * Uses the same flag to choose the login page as above, but adds no CLEAR_TOP flag and does
     * not finish this activity.
     */
    public void goToLogin () {
        if (PreferenceUtils.getBoolean(this, "key_has_pwd_login", false)) {
            startActivity(new Intent(this, PwdLoginActivity.class));
        } else {
            startActivity(new Intent(this, VerifyCodeLoginActivity.class));
        }
    }

}
