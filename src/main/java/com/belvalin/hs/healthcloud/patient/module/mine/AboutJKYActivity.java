/*
 * Runs the about screen. It loads the app description and explanation text, refreshes the version
 * line on every resume, and routes taps to a hidden build-info counter, an update check, the
 * tutorial, the app market and two web pages from the common app config. An update check fetches
 * the remote app config and hands its appUpdate section to an AppUpdater. The canCheckUpdate flag
 * keeps a second request from starting while one is pending; the request's onFinish or the
 * updater's onFinish listener sets it back to true.
 */
package com.belvalin.hs.healthcloud.patient.module.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.DateUtil;
import com.belvalin.hs.healthcloud.common.util.HttpClient;
import com.belvalin.hs.healthcloud.common.util.IntentUtils;
import com.belvalin.hs.healthcloud.common.util.NetworkUtils;
import com.belvalin.hs.healthcloud.common.util.ScreenUtils;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.BaseApp;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.AppConfigManager;
import com.belvalin.hs.healthcloud.patient.api.SignedWeatherRequest;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.component.update.AppUpdater;
import com.belvalin.hs.healthcloud.patient.entity.AppAbout;
import com.belvalin.hs.healthcloud.patient.entity.AppConfig;
import com.belvalin.hs.healthcloud.patient.module.WebViewActivity;
import com.belvalin.hs.healthcloud.patient.module.launch.TutorialActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AboutJKYActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout versionUpdateLayout;
    private TextView userAgreementView, ipaView, versionView, newVersionView, explanationView, surpriseView, appDescView;
    private TextView buildInfoView, goScoreView;
    private ImageView arrowView;
    private UserManager userService;
    /**
     * Cleared when an update request is sent and restored when it ends; while false, taps on the
     * update row start no request.
     */
    private boolean canCheckUpdate = true;
    /**
     * Tap counter for the hidden build info: clickInterval is the largest gap in milliseconds
     * between taps that still continues a run, lastClickTime is the previous tap and clickCount is
     * the run length.
     */
    private int clickInterval = 1000;
    private long lastClickTime = 0;
    private int clickCount = 0;


    private void loadAboutInfo() {
        userService.fetchAboutApp(new RequestCallback<AppAbout>() {
            @Override
            public void onSuccess(AppAbout aboutApp) {
                super.onSuccess(aboutApp);
                // The description is set only when the common app config is loaded, with "v" and
                // the installed version name appended, e.g. "Desc" and 3.2.0 give "Descv3.2.0".
                // The explanation is set whenever the response is non-null.
                if (aboutApp != null) {
                    if (AppConfigManager.getInstance().getCommon() != null) {
                        appDescView.setText(aboutApp.appDesc + "v" + ScreenUtils.getVersionName(AboutJKYActivity.this));
                    }
                    explanationView.setText(aboutApp.appExplanation);
                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.setTitle("关于健康云");
        userService = UserManager.getInstance();
        loadAboutInfo();
    }

    public void requestUpdate(final AppUpdater updater, final boolean showTip) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.setUrl("https://portal.example/app-user/api/spec/common/appConfig");
        // A loading dialog covers the request, and onFinish also re-enables update checks. A null
        // config skips the updater, and showErrorTip returns false to turn off the callback's
        // default error tip.
        new HttpClient().send(request, new RequestCallback<AppConfig>() {

            @Override
            public void onSuccess(AppConfig appConfig) {
                super.onSuccess(appConfig);
                if (appConfig != null) {
                    updater.checkUpdate(appConfig.appUpdate, showTip);
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                UiUtils.showLoadingDialog(AboutJKYActivity.this);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UiUtils.dismissLoadingDialog(AboutJKYActivity.this);
                canCheckUpdate = true;
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
            }

            @Override
            public boolean showErrorTip() {
                return false;
            }
        });
    }

    @Override
    protected void initViews() {
        Map<String, Object> eventAttributes = new HashMap<>();
        eventAttributes.put("page", "schedule");
        setContentView(R.layout.activity_about_jky);
        versionUpdateLayout = (RelativeLayout) findViewById(R.id.rl_version_update);
        userAgreementView = (TextView) findViewById(R.id.tv_user_agreement);
        ipaView = (TextView) findViewById(R.id.tv_intellectual_property);
        versionView = (TextView) findViewById(R.id.tv_version);
        buildInfoView = (TextView) findViewById(R.id.tv_build_info);
        newVersionView = (TextView) findViewById(R.id.tv_new_version_update);
        appDescView = (TextView) findViewById(R.id.tv_wanda_version);
        explanationView = (TextView) findViewById(R.id.tv_appExplanation);
        surpriseView = (TextView) findViewById(R.id.tv_suprise);
        goScoreView = (TextView) findViewById(R.id.tv_go_score);
        arrowView = (ImageView) findViewById(R.id.iv_version_update_arrow);

        RelativeLayout newVersionIntroduceLayout = (RelativeLayout) findViewById(R.id.rl_new_version_introduce);
        versionUpdateLayout.setOnClickListener(this);
        userAgreementView.setOnClickListener(this);
        ipaView.setOnClickListener(this);
        appDescView.setOnClickListener(this);
        goScoreView.setOnClickListener(this);
        newVersionIntroduceLayout.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_wanda_version:
                // Counts runs of quick taps until the build info is visible; once it is shown,
                // further taps are ignored. Each tap within 1000 ms of the previous one adds one
                // and a slower tap restarts at 1. The first tap always restarts, because
                // lastClickTime begins at 0.
                if (buildInfoView.getVisibility() != View.VISIBLE) {
                    long nowTime = System.currentTimeMillis();
                    if (nowTime - lastClickTime < clickInterval) {
                        clickCount++;
                        // Example: taps at 0, 400, 800, 1200 and 1600 ms give counts 1 to 5. At
                        // counts 3 and 4 a toast reports 2 and 1 taps left, and at 5 the fixed
                        // build timestamp is formatted and shown.
                        if (clickCount == 5) {
                            buildInfoView.setText("Build信息：" + DateUtil.formatDate("2018-08-02 12:34:55", "yyyy-MM-dd HH:mm:ss"));
                            buildInfoView.setVisibility(View.VISIBLE);
                        } else if (clickCount > 2) {
                            UiUtils.showToast(AboutJKYActivity.this, "再点击" + (5 - clickCount) + "次将显示build信息");
                        }
                    } else {
                        clickCount = 1;
                    }

                    // Updated on every tap, so the 1000 ms limit applies between consecutive taps,
                    // not to the whole run.
                    lastClickTime = System.currentTimeMillis();

                }
                break;
            case R.id.rl_version_update:
                StatService.trackCustomKVEvent(this,"JkyMyNewVersionUpdate",null);
                checkVersionUpdate();
                break;
            case R.id.rl_new_version_introduce:
                StatService.trackCustomKVEvent(this,"JkyMyIntroduceNew",null);
                // Opens the tutorial directly, without the version comparison or stored version
                // code update that showOnVersionUpgrade performs.
                Intent intent = new Intent(this, TutorialActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_go_score:
                StatService.trackCustomKVEvent(this,"JkyMyToScore",null);
                IntentUtils.openMarket(this);
                break;
            case R.id.tv_user_agreement:
                // Without the common config, a tap on either link does nothing.
                if (AppConfigManager.getInstance().getCommon() != null) {
                    new WebViewActivity.IntentBuilder(this)
                            .url(AppConfigManager.getInstance().getCommon().userAgreement)
                            .start();
                }
                break;
            case R.id.tv_intellectual_property:
                if (AppConfigManager.getInstance().getCommon() != null) {
                    new WebViewActivity.IntentBuilder(this)
                            .url(AppConfigManager.getInstance().getCommon().ipa)
                            .start();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When BaseApp's latestVersionName is non-empty and differs from the installed version name, it is
        // shown as an available update. Otherwise the current version is shown as up to date.
        if (!TextUtils.isEmpty(((BaseApp) BaseApp.getInstance()).latestVersionName) && !((BaseApp) BaseApp.getInstance()).latestVersionName.equals(ScreenUtils.getVersionName(this))) {
            // The test is plain string inequality, so any differing name counts as an update, e.g.
            // latest 3.3.0 against installed 3.2.0 shows "3.3.0版可以更新".
            versionView.setVisibility(View.GONE);
            newVersionView.setText(((BaseApp) BaseApp.getInstance()).latestVersionName + "版可以更新");
            newVersionView.setVisibility(View.VISIBLE);
        } else {
            versionView.setVisibility(View.VISIBLE);
            newVersionView.setVisibility(View.GONE);
            versionView.setText("已经是最新版本" + "v" + ScreenUtils.getVersionName(this));
            // The arrow is hidden only here and is never shown again in this class, so it stays
            // hidden for this activity instance.
            arrowView.setVisibility(View.GONE);
        }
    }

    /**
     * 检查版本更新
     */
    public void checkVersionUpdate() {
        // Without a network, a toast is shown and canCheckUpdate is left unchanged.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            UiUtils.showToast(this.getApplicationContext(), R.string.notice_network_error);
            return;
        }
        AppUpdater updater = null;
        if (null == updater) {
            updater = new AppUpdater(this);
        }
        File file = new File(updater.getApkPath());
        // In debug mode, an APK already present at the updater's path is installed at once, with
        // no network request.
        if (((BaseApp) BaseApp.getInstance()).isDebugMode && file.exists()) {
            updater.install();
        } else if (((BaseApp) BaseApp.getInstance()).isLoggingOut) {
            UiUtils.showToast(this.getApplicationContext(), R.string.version_downloading);
        } else {
            // The flag is cleared after requestUpdate returns and set back by the request's
            // onFinish or the updater listener's onFinish; a tap that arrives before then skips
            // this branch.
            if (canCheckUpdate) {
                updater.setUpdateListener(new AppUpdater.UpdateListener() {

                    @Override
                    public void onFinish() {
                        canCheckUpdate = true;
                    }
                });
                requestUpdate(updater, true);
                canCheckUpdate = false;
            }
        }
    }
}
