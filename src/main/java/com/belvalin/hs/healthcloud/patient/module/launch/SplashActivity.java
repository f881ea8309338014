/*
 * Launch screen that makes sure the app config is loaded, may show an advertisement, then routes
 * to the main screen or a login screen. checkNetworkAndLaunch fetches the config when none is
 * held, retrying on failure or offering system settings when offline. It then calls delayedLaunch,
 * which can also start a login from the eshimin_info extra. A Handler runs LaunchTask after the
 * delay; the first run may show the ad, and a later run, the countdown ending, a skip tap or an ad
 * tap leads on. loginInProgress holds back every automatic move until that login finishes.
 */
package com.belvalin.hs.healthcloud.patient.module.launch;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.cache.CacheManager;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.BitmapUtils;
import com.belvalin.hs.healthcloud.common.util.DeviceUtils;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.IntentUtils;
import com.belvalin.hs.healthcloud.common.util.NetworkUtils;
import com.belvalin.hs.healthcloud.common.util.Permission;
import com.belvalin.hs.healthcloud.common.util.PreferenceUtils;
import com.belvalin.hs.healthcloud.common.util.ScreenUtils;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.AppConfigManager;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.AppConfig;
import com.belvalin.hs.healthcloud.patient.entity.User;
import com.belvalin.hs.healthcloud.patient.module.MainActivity;
import com.belvalin.hs.healthcloud.patient.module.mine.FirstLoginActivity;
import com.belvalin.hs.healthcloud.patient.module.mine.PwdLoginActivity;
import com.belvalin.hs.healthcloud.patient.module.mine.VerifyCodeLoginActivity;
import com.belvalin.hs.healthcloud.patient.stat.ActionTracker;
import com.belvalin.hs.healthcloud.patient.stat.DiskStringCache;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends BaseActivity {

    private View splashView;
    private View companyInfo;
    private ImageView adView;
    private AppConfig.Ads ads;
    /**
     * While true, LaunchTask and the countdown end do nothing; the login callback clears it and
     * reposts the task.
     */
    public boolean loginInProgress = false;
    private Dialog dialog;
    private TextView countdownText;
    private CountDownTimer countDownTimer;
    /**
     * Read from the launch Intent in onCreate. When set and no user is logged in, a login is
     * attempted with it before leaving.
     */
    private String eshiminInfo;

    private void startCountdown(long duration) {
        // 100 ms is added so the first tick shows the full seconds. For example, a 3000 ms ad
        // gives a 3100 ms timer whose first tick reads 3s, then 2s and 1s at one-second steps.
        countDownTimer = new CountDownTimer(100L + duration, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                countdownText.setText((millisUntilFinished / 1000L) + "s");
            }

            @Override
            public void onFinish() {
                countdownText.setText("0s");
                // The countdown drives navigation only for skippable ads, whose path in
                // showAdvertisement does not repost the launch task. A splash that is not the task
                // root just closes.
                if (!loginInProgress && !isFinishing()) {
                    if (isTaskRoot()) {
                        gotoNextPage();
                    } else {
                        finish();
                    }
                }
            }
        }.start();
    }

    /**
     * Static and holding only a weak reference, so a pending post does not keep the activity
     * alive; once the activity is gone the run does nothing.
     */
    private static class LaunchTask implements Runnable {

        private final WeakReference<SplashActivity> activityRef;

        public LaunchTask(SplashActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            SplashActivity activity = activityRef.get();
            if (activity != null && !activity.loginInProgress && !activity.isFinishing()) {
                if (activity.isTaskRoot()) {
                    // A stored value of -1 skips the ad check and routes straight on.
                    int versionCode = PreferenceUtils.getInt(activity, "key_version_code");
                    if (versionCode == -1) {
                        activity.gotoNextPage();
                    } else if (activity.hasAdvertisement()) {
                        // adShown lets the ad appear at most once: the first run shows it, and the
                        // run posted again after the ad's duration moves on to the next page.
                        if (!activity.adShown) {
                            activity.adShown = true;
                            activity.showAdvertisement();
                        } else {
                            activity.gotoNextPage();
                        }
                    } else {
                        activity.gotoNextPage();
                    }
                } else {
                    activity.finish();
                }
            }
        }
    }

    /**
     * A single shared instance, so removeCallbacks can cancel whichever post of it is pending.
     */
    private final Runnable launchTask = new LaunchTask(this);
    private final Handler handler = new Handler();

    private boolean adShown = false;

    public void delayedLaunch(int delayMillis) {
        // The login runs only with an eshimin_info value and no logged-in user. The delayed post
        // below is still made, but the task waits on loginInProgress.
        if (!TextUtils.isEmpty(eshiminInfo) && !UserManager.getInstance().isLoggedIn()) {
            loginInProgress = true;
            UserManager.getInstance().loginWithShimin(eshiminInfo, new RequestCallback<User>() {

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Whether or not the login worked, the flag is cleared and the launch task
                    // runs now instead of waiting out its delay.
                    loginInProgress = false;
                    handler.removeCallbacks(launchTask);
                    handler.post(launchTask);
                }

                @Override
                public boolean shouldRetry() {
                    // Asks the request layer to retry this login.
                    return true;
                }
            });
        }
        handler.postDelayed(launchTask, delayMillis);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Map<String, String> alias = new HashMap<>();
        // Logs an action with the screen info under the key "active" before any routing starts.
        alias.put("active", ScreenUtils.getScreenInfo(this));
        ActionTracker.logLogin("", "", alias);

        checkNetworkAndLaunch();
    }

    @Override
    protected Permission[] requiredPermissions() {
        return new Permission[]{
                Permission.WRITE_EXTERNAL_STORAGE
        };
    }

    @Override
    protected boolean isBackBlocked() {
        return false;
    }

    @Override
    protected boolean isHomeEnabled() {
        return false;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected boolean redirectIfNeeded() {
        // True when this is the task root, or when an eshimin login is still needed.
        return isTaskRoot() || (!TextUtils.isEmpty(eshiminInfo) && !UserManager.getInstance()
                .isLoggedIn());
    }

    @Override
    protected boolean isTitleVisible() {
        return false;
    }

    @Override
    protected void initViews() {
        if (!DeviceUtils.isStatusBarTranslucentSupported()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.activity_splash);
        splashView = findViewById(R.id.splashView);
        splashView.setBackgroundResource(R.drawable.splashscreen);
        companyInfo = findViewById(R.id.company_info);
        adView = (ImageView) findViewById(R.id.adView);
        countdownText = (TextView) findViewById(R.id.tv_count);
        companyInfo.setVisibility(View.GONE);

        // The company info stays hidden until the first layout pass finishes. The listener removes
        // itself so this runs once, using the method name each API level offers.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            getWindow().getDecorView().getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        } else {
                            getWindow().getDecorView().getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                        }

                        companyInfo.setVisibility(View.VISIBLE);
                    }
                });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10:
                // Request code 10 is the settings screen opened from the offline dialog. On return
                // the dialog is closed and the network check runs again.
                if (dialog != null)
                    dialog.dismiss();
                checkNetworkAndLaunch();
                break;
        }
    }

    /**
     * 是否有广告图
     */
    public boolean hasAdvertisement() {
        // Stores the ad in the ads field, which showAdvertisement reads, so this must run first.
        // An ad counts only if it is marked to show, no download is running, it has an image URL
        // and the image file is on disk.
        ads = AppConfigManager.getInstance().getAd();
        return ads != null && ads.isShow && !AppConfigManager.getInstance().isDownloading() &&
                !TextUtils.isEmpty(ads.imgUrl) &&
                new File(AppConfigManager.getImagePath(ads.imgUrl)).exists();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the field is already set if the base class calls
        // redirectIfNeeded or initData while creating.
        eshiminInfo = getIntent().getStringExtra("eshimin_info");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending launch task and the countdown so neither tries to navigate after the
        // activity is destroyed.
        if (handler != null) {
            handler.removeCallbacks(launchTask);
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key, super.onKeyDown is not called and false is returned, so the default
        // back handling there is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return false;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * 检查网络 跳转主页面/发送请求数据
     */
    public void checkNetworkAndLaunch() {
        // A null common config means the app config has not been loaded yet.
        if (AppConfigManager.getInstance().getCommon() == null) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                // Drops the cached home data before a fresh config fetch.
                DiskStringCache.removeCache("HomeBuildPresenter");
                AppConfigManager.getInstance().fetchAppConfig(new AppConfigManager
                        .ConfigCallback
                        () {
                    @Override
                    public void onSuccess() {
                        // After a fresh fetch the launch waits 500 ms; with a config already
                        // loaded it waits 1000 ms instead.
                        delayedLaunch(500);
                    }

                    @Override
                    public void onFailure() {
                        UiUtils.showToast(SplashActivity.this, "网络请求失败，正在重试...");
                        // Each failure shows a toast and retries at once, with no limit, until the
                        // activity is finishing.
                        if (!isFinishing())
                            checkNetworkAndLaunch();
                    }
                });
            } else {
                // The settings button opens system settings with request code 10, handled in
                // onActivityResult; the exit button closes the splash.
                dialog = UiUtils.showConfirmDialogWithCancel(this, "温馨提示", "网络连接异常，请检查网络配置", "设置", new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 10);
                    }
                }, "退出", new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        finish();
                    }
                });
            }
        } else {
            delayedLaunch(1000);
        }
    }

    /**
     * 渐隐动画展示 广告图
     */
    public void showAdvertisement() {
        if (ads != null) {
            // One fade-out animation is shared by the splash image and the company info. When it
            // ends, both are hidden, leaving the ad view.
            final AlphaAnimation animation = (AlphaAnimation) AnimationUtils.loadAnimation(this, android
                    .R.anim.fade_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    splashView.setVisibility(View.GONE);
                    companyInfo.setVisibility(View.GONE);
                }
            });

            // A skippable ad shows the skip control and is timed by the countdown. A non-skippable
            // one posts the launch task again, which then moves on because adShown is set. In both
            // cases a duration of 0 or less falls back to 2000 ms.
            if (ads.isSkip) {
                View ll_skip = findViewById(R.id.ll_skip);
                // On a notched screen the skip control is pushed down by the status bar height so
                // the status bar does not cover it.
                if (ScreenUtils.hasNotch(this)) {
                    ((FrameLayout.LayoutParams) ll_skip.getLayoutParams()).topMargin +=
                            ScreenUtils.getStatusBarHeight();
                }
                ll_skip.setVisibility(View.VISIBLE);
                ll_skip.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Skipping cancels the pending launch task so the posted task does not
                        // also navigate.
                        if (handler != null) {
                            handler.removeCallbacks(launchTask);
                        }
                        gotoNextPage();
                    }
                });
                if (ads.duration > 0) {
                    startCountdown(ads.duration);
                } else {
                    startCountdown(2000L);
                }
            } else {
                if (ads.duration > 0) {
                    delayedLaunch(ads.duration);
                } else {
                    delayedLaunch(2000);
                }
            }

            if (!TextUtils.isEmpty(ads.hoplink)) {
                adView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (handler != null) {
                            handler.removeCallbacks(launchTask);
                        }
                        // Logged-in users get the main screen started first and then the link
                        // opened; others are sent to password login without the link.
                        if (UserManager.getInstance().isLoggedIn()) {
                            startActivity(new Intent(SplashActivity.this, MainActivity.class));
                            IntentUtils.openUrl(SplashActivity.this, ads.hoplink);
                        } else {
                            startActivity(new Intent(SplashActivity.this, PwdLoginActivity.class));
                        }
                        finish();
                    }
                });
            }
            // The image path is looked up again from the manager's current ad.
            final String imageUrl = AppConfigManager.getImagePath(AppConfigManager.getInstance
                    ().getAd().imgUrl);
            new ImageLoader(this).load(imageUrl, new RequestCallback<Drawable>() {

                @Override
                public void onSuccess(Drawable drawable) {
                    super.onSuccess(drawable);
                    // Fades out only after the image has loaded, so the splash stays up until the
                    // ad can replace it.
                    companyInfo.startAnimation(animation);
                    splashView.startAnimation(animation);
                    adView.setVisibility(View.VISIBLE);
                    new ImageLoader(SplashActivity.this).display(adView, drawable);
                }

                @Override
                public void onFailure(Exception e) {
                    super.onFailure(e);
                    // 加载图片失败，跳主页面
                    gotoNextPage();

                    // Removing the file and its cache entry makes hasAdvertisement find no ad on a
                    // later launch, rather than failing to load the same image again.
                    BitmapUtils.deleteFile(imageUrl);
                    new CacheManager(SplashActivity.this).remove(imageUrl);
                }
            });

        }
    }

    /**
     * 跳转下一个界面
     */
    public void gotoNextPage() {
        // Routing: logged in goes to main. Otherwise a first launch (default true) goes to the
        // first-login screen, a saved password-login flag to password login, and anything else to
        // verify-code login.
        if (UserManager.getInstance().isLoggedIn()) {
            startActivity(new Intent(this, MainActivity.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            boolean is_first = PreferenceUtils.getBoolean(this, "key_isfirst_login", true);
            if (is_first) {
                startActivity(new Intent(this, FirstLoginActivity.class));
            } else {
                boolean has_pwd = PreferenceUtils.getBoolean(this, "key_has_pwd_login", false);
                if (has_pwd) {
                    startActivity(new Intent(this, PwdLoginActivity.class));
                } else {
                    startActivity(new Intent(this, VerifyCodeLoginActivity.class));
                }
            }
        }
        // Finishes after starting the next screen so the splash is not left on the back stack.
        finish();
    }

}
