/*
 * Settings screen that reads two switch states from preferences, shows login-dependent rows, and
 * sends each tapped row to another screen or action. initData binds the switches and their
 * listeners using the views initViews looked up, so those fields must already be assigned. Clicks
 * then fan out through one onClick switch on view id. Every stat report passes statParams, which
 * refreshStatState rebuilds from preferences just before each log call, so its "state" value
 * matches the switches at that moment. Account changes arrive as AccountChangeEvent and re-run the
 * visibility logic, and the cache size label is recomputed off the main thread at start and after
 * each clear.
 */
package com.belvalin.hs.healthcloud.patient.module.mine;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.BitmapUtils;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.IntentUtils;
import com.belvalin.hs.healthcloud.common.util.PreferenceUtils;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.ToggleButton;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.AppConfigManager;
import com.belvalin.hs.healthcloud.patient.api.CookieManager2;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.component.push.PushHelper;
import com.belvalin.hs.healthcloud.patient.entity.User;
import com.belvalin.hs.healthcloud.patient.entity.event.AccountChangeEvent;
import com.belvalin.hs.healthcloud.patient.module.home.healthrecord.gesture.GestureSettingActivity;
import com.belvalin.hs.healthcloud.patient.stat.ActionTracker;

import java.util.HashMap;
import java.util.Map;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private Button logoutButton;// 退出按钮

    private TextView inviteCodeText;
    private TextView inviteFriendText;// 邀请朋友

    private TextView mobileText;
    private LinearLayout mobileLayout;// 修改手机号
    private LinearLayout mobilePasswordLayout;// 修改密码layout
    private TextView modifyPasswordText;// 修改密码
    private View gesturePasswordText;// 更改手势密码

    private ToggleButton notifySwitch;// 通知开关
    private ToggleButton stepCountSwitch; //计步器开关
    private TextView aboutText;// 关于
    private TextView helpCenterText;// 帮助中心
    private RelativeLayout adviceLayout;// 给我们提意见
    private RelativeLayout customerServiceLayout;// 客服
    private RelativeLayout clearCacheLayout;// 清除缓存
    private TextView changeMobileText;// 更换手机号
    private View gesturePasswordDivider;
    private View modifyPasswordDivider;
    private View inviteCodeDivider;

    private TextView customerServicePhoneText;
    private TextView cacheSizeText;// 缓存大小

    /**
     * An ImageLoader used here only for its cache. refreshCacheSize sizes its cache directory and
     * the clear-cache dialog empties it, so it must exist before either runs.
     */
    private ImageLoader cacheManager;

    private UserManager userManager;

    /**
     * Shared parameter map for every ActionTracker call on this screen. refreshStatState clears
     * and refills it, so it holds one "state" entry at a time.
     */
    private Map<String, String> statParams = new HashMap<>();

    @Override
    protected void initData(Bundle savedInstanceState) {

        userManager = UserManager.getInstance();

        //Stat
        refreshStatState();
        // statParams was refreshed just above, so the page view is logged with the current switch
        // state.
        ActionTracker.logPage("page_szybz_szybz", statParams);

        // Must be created before refreshCacheSize runs at the end of this method, since the
        // background task reads its cache directory.
        cacheManager = new ImageLoader(this);

        if (!UserManager.getInstance().isLoggedIn()) {
            logoutButton.setVisibility(View.GONE);
        }

        // Both switches start on when their preference has never been written, because true is
        // passed as the default.
        if (PreferenceUtils.getBoolean(this, "is_on_step_count", true)) {
            stepCountSwitch.setToggleOn();
        } else {
            stepCountSwitch.setToggleOff();
        }
        // A toggle starts or stops step counting through CookieManager2. This listener writes no
        // preference itself.
        stepCountSwitch.setOnToggleChanged(new ToggleButton.OnToggleChangedListener() {
            @Override
            public void onToggleChanged(boolean selected) {
                //Stat
                StatService.trackCustomKVEvent(SettingActivity.this,
                        "JkyMyStepSwitch", null);

                if (selected) {
                    CookieManager2.getInstance().startStepCount(SettingActivity.this);
                } else {
                    CookieManager2.getInstance().stopStepCount(SettingActivity.this);
                }

                //Stat
                refreshStatState();
                ActionTracker.logClick("page_szybz_szybz", "button_jbzt", statParams);
            }
        });

        if (PreferenceUtils.getBoolean(this, "is_open_notify", true)) {
            notifySwitch.setToggleOn();
        } else {
            notifySwitch.setToggleOff();
        }
        notifySwitch.setOnToggleChanged(new ToggleButton.OnToggleChangedListener() {
            @Override
            public void onToggleChanged(boolean selected) {

                //Stat
                StatService.trackCustomKVEvent(SettingActivity.this,
                        "JkyMyPushSwitch", null);

                // The preference is written before PushHelper is started or stopped, so
                // refreshStatState below already sees the new value and the switch is restored
                // from it on the next visit.
                if (selected) {
                    PreferenceUtils.putBoolean(SettingActivity.this, "is_open_notify", true);

                    PushHelper.start(SettingActivity.this);
                } else {
                    PreferenceUtils.putBoolean(SettingActivity.this, "is_open_notify", false);

                    PushHelper.stop(SettingActivity.this);
                }

                //Stat
                refreshStatState();
                ActionTracker.logClick("page_szybz_szybz", "button_tskg", statParams);
            }
        });

        // Both run last, after cacheManager exists and both switches are bound.
        refreshCacheSize();
        updateLoginDependentViews();
    }

    @Override
    protected void initViews() {
        // The layout must be set before the findViewById calls below, or each lookup would return
        // null.
        setContentView(R.layout.activity_setting);

        logoutButton = (Button) findViewById(R.id.btn_logout);

        mobileText = (TextView) findViewById(R.id.tv_mobile);
        mobileLayout = (LinearLayout) findViewById(R.id.ll_mobile);
        mobilePasswordLayout = (LinearLayout) findViewById(R.id.ll_mobile_password);
        modifyPasswordText = (TextView) findViewById(R.id.tv_modify_password);
        aboutText = (TextView) findViewById(R.id.tv_about);
        adviceLayout = (RelativeLayout) findViewById(R.id.rl_give_advice);
        changeMobileText = (TextView) findViewById(R.id.tv_change_mobile);
        gesturePasswordText = (TextView) findViewById(R.id.tv_gesture_password);
        modifyPasswordDivider = findViewById(R.id.di_modify_password);
        gesturePasswordDivider = findViewById(R.id.di_gesture_password);

        customerServicePhoneText = (TextView) findViewById(R.id.tv_customer_service_phone);
        customerServiceLayout = (RelativeLayout) findViewById(R.id.rl_customer_service);
        clearCacheLayout = (RelativeLayout) findViewById(R.id.rl_clear_cache);
        notifySwitch = (ToggleButton) findViewById(R.id.switch_notify);
        stepCountSwitch = (ToggleButton) findViewById(R.id.step_count_notify);
        cacheSizeText = (TextView) findViewById(R.id.tv_clear_cache);
        helpCenterText = (TextView) findViewById(R.id.tv_help_center);
        inviteCodeText = (TextView) findViewById(R.id.tv_invite_code);
        inviteFriendText = (TextView) findViewById(R.id.tv_invite_friend);
        inviteCodeDivider = findViewById(R.id.di_invite_code);

        titleBar.setTitle("设置与帮助");

        // All clickable rows share this activity as their listener and are told apart by view id
        // in onClick.
        logoutButton.setOnClickListener(this);
        aboutText.setOnClickListener(this);
        adviceLayout.setOnClickListener(this);
        inviteCodeText.setOnClickListener(this);
        inviteFriendText.setOnClickListener(this);
        customerServiceLayout.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);
        modifyPasswordText.setOnClickListener(this);
        mobileLayout.setOnClickListener(this);
        helpCenterText.setOnClickListener(this);

        gesturePasswordText = findViewById(R.id.tv_gesture_password);
        gesturePasswordText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_clear_cache:

                // Clearing runs only after the user confirms. The toast shows the string the clear
                // call hands to onSuccess, and the size label is re-measured in onFinish rather
                // than onSuccess.
                UiUtils.showConfirmDialog(this, "是否清除应用缓存？", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cacheManager.clearCache(new RequestCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                super.onSuccess(result);

                                //Stat
                                StatService.trackCustomKVEvent(SettingActivity.this,
                                        "JkyMyClearTheCache", null);

                                UiUtils.showToast(SettingActivity.this, result);
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();

                                refreshCacheSize();
                            }
                        });
                    }
                });
                break;
            case R.id.tv_invite_friend:
                //Stat
                StatService.trackCustomKVEvent(SettingActivity.this,
                        "JkyMyInviteFriends", null);

                startActivity(new Intent(this, InviteFriendsActivity.class));
                break;
            case R.id.tv_invite_code:
                //Stat
                StatService.trackCustomKVEvent(SettingActivity.this,
                        "JkyMyMyInvitationCode", null);

                //Stat
                refreshStatState();
                ActionTracker.logClick("page_szybz_szybz", "button_wdyqm", statParams);

                startActivity(new Intent(this, InvitationActivity.class).putExtra("from", 1));
                break;
            case R.id.tv_gesture_password:
                //Stat
                StatService.trackCustomKVEvent(SettingActivity.this,
                        "JkyMyGestureSettings", null);

                startActivity(new Intent(this, GestureSettingActivity.class));
                break;
            case R.id.tv_about:
                startActivity(new Intent(this, AboutJKYActivity.class));
                break;
            // Both this row and the password row open GetVerifyCodeActivity; the int extra "type"
            // tells them apart, with 2 here and 1 for the password row.
            case R.id.ll_mobile:
                startActivity(new Intent(this, GetVerifyCodeActivity.class).putExtra("type", 2));
                break;
            case R.id.tv_modify_password:
                startActivity(new Intent(this, GetVerifyCodeActivity.class).putExtra("type", 1));
                break;
            case R.id.rl_give_advice:
                //Stat
                StatService.trackCustomKVEvent(SettingActivity.this,
                        "JkyMyGiveUsSuggestions", null);

                startActivity(new Intent(this, SubmitSuggestActivity.class));
                break;
            case R.id.rl_customer_service:
                //Stat
                StatService.trackCustomKVEvent(SettingActivity.this,
                        "JkyMyContactCustomerService", null);

                startActivity(new Intent(this, CustomerServiceActivity.class));
                break;
            case R.id.tv_help_center:
                //Stat
                StatService.trackCustomKVEvent(SettingActivity.this,
                        "JkyMyHelp", null);
                // The page opens only when the app config has a common section with a non-empty
                // helpCenter URL; otherwise the tap just records the stat event.
                if (AppConfigManager.getInstance().getCommon() != null
                        && !TextUtils.isEmpty(AppConfigManager.getInstance().getCommon().helpCenter)) {
                    IntentUtils.openUrl(this, AppConfigManager.getInstance().getCommon().helpCenter);
                }
                break;
            case R.id.btn_logout:
                // Logout starts only after the user confirms in the dialog.
                UiUtils.showConfirmDialog(this, "您确定要退出登录？", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Stat
                        StatService.trackCustomKVEvent(SettingActivity.this,
                                "JkyMySignOut", null);

                        // onStart logs the logout click with fresh state and shows a loading
                        // dialog. Navigation happens in onFinish rather than onSuccess, and this
                        // screen closes with finish() right after the login screen is started.
                        UserManager.getInstance().logout(new RequestCallback<User>() {
                            @Override
                            public void onStart() {
                                super.onStart();

                                //Stat
                                refreshStatState();
                                ActionTracker.logClick("page_szybz_szybz", "button_tcdl", statParams);

                                UiUtils.showLoadingDialog(SettingActivity.this);
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                // "key_has_pwd_login" defaults to false, so the verify-code login
                                // screen is chosen when the flag was never stored, and the
                                // password login screen is chosen only when it is true.
                                if (PreferenceUtils.getBoolean(SettingActivity.this, "key_has_pwd_login", false)) {
                                    startActivity(new Intent(SettingActivity.this, PwdLoginActivity.class));
                                } else {
                                    startActivity(new Intent(SettingActivity.this, VerifyCodeLoginActivity.class));
                                }
                                finish();
                            }
                        });
                    }
                });
                break;
        }
    }

    /**
     * Runs on every destroy, whatever caused it, and logs the button_fh click with the state
     * refreshed just before.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        //Stat
        refreshStatState();
        ActionTracker.logClick("page_szybz_szybz", "button_fh", statParams);
    }

    /**
     * Re-applies the login-dependent visibility each time an AccountChangeEvent is delivered to
     * this screen.
     */
    @Override
    public void onEvent(AccountChangeEvent event) {
        super.onEvent(event);
        updateLoginDependentViews();
    }

    /**
     * When logged in, the logout button, the invite code row and its divider are shown. When
     * logged out they are set to GONE so they take no space. Gesture rows are then handled by
     * updateGestureVisibility.
     */
    private void updateLoginDependentViews() {
        if (userManager.isLoggedIn()) {
            logoutButton.setVisibility(View.VISIBLE);

            inviteCodeText.setVisibility(View.VISIBLE);
            inviteCodeDivider.setVisibility(View.VISIBLE);
        } else {
            logoutButton.setVisibility(View.GONE);

            inviteCodeText.setVisibility(View.GONE);
            inviteCodeDivider.setVisibility(View.GONE);
        }

        updateGestureVisibility();
    }

    /**
     * The gesture password row and its divider follow the same login rule as the invite code row.
     */
    private void updateGestureVisibility() {
        if (userManager.isLoggedIn()) {
            gesturePasswordText.setVisibility(View.VISIBLE);
            gesturePasswordDivider.setVisibility(View.VISIBLE);
        } else {
            gesturePasswordText.setVisibility(View.GONE);
            gesturePasswordDivider.setVisibility(View.GONE);
        }
    }

    private void refreshCacheSize() {
        // The cache directory is measured on a background thread. onPostExecute then runs on the
        // main thread, where the label can be set.
        AsyncTask<Void, Void, Float> asyncTask = new AsyncTask<Void, Void, Float>() {
            @Override
            protected Float doInBackground(Void... params) {
                // The value from BitmapUtils.getSize is divided twice by 1024. For example,
                // 5,242,880 becomes 5.0, which is shown as "5.00M".
                return BitmapUtils.getSize(cacheManager.getCacheDir()) / 1024.0F / 1024.0F;
            }

            @Override
            protected void onPostExecute(Float sizeMb) {
                // Skips the update when the screen is already closing, so a late result doesn't
                // touch the views of a finishing activity.
                if (isFinishing()) {
                    return;
                }
                cacheSizeText.setText(String.format("%.2fM", sizeMb));
            }
        };
        asyncTask.execute();
    }

    // state：第一位为计步开关，第二位为推送开关
    private void refreshStatState() {
        // Cleared first so no stale entry survives. Example: with notify on and step count off,
        // the first test fails, the second matches, and "01" is stored.
        statParams.clear();

        if (PreferenceUtils.getBoolean(this, "is_open_notify")
                && PreferenceUtils.getBoolean(this, "is_on_step_count")) {
            statParams.put("state", "11");
        } else if (PreferenceUtils.getBoolean(this, "is_open_notify")) {
            statParams.put("state", "01");
        } else if (PreferenceUtils.getBoolean(this, "is_on_step_count")) {
            statParams.put("state", "10");
        } else {
            statParams.put("state", "00");
        }
    }
}
