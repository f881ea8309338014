/*
 * Shows a four-page introduction screen on top of the TutorialActivity2 base, which this class
 * configures through overridden hooks: page content comes from createConfig, bottom layout and
 * options from onCreateContent, and per-page logging from onFragmentCreated. showOnVersionUpgrade
 * is the automatic entry point and shows the screen once per upgrade, while other screens can
 * start the activity directly.
 */
package com.belvalin.hs.healthcloud.patient.module.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.tutorial.TutorialActivity2;
import com.belvalin.hs.healthcloud.common.tutorial.TutorialConfig;
import com.belvalin.hs.healthcloud.common.util.PreferenceUtils;
import com.belvalin.hs.healthcloud.common.util.ScreenUtils;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.stat.ActionTracker;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class TutorialActivity extends TutorialActivity2 {
    /**
     * Passed to TutorialConfig; each of the six arrays in createConfig holds exactly this many
     * entries, so changing it means resizing all of them.
     */
    private final int pageCount = 4;

    public static void showOnVersionUpgrade(Activity activity) {
        // Example: stored 12 and installed 13 launches the tutorial and stores 13, so a second
        // call on the same build compares 13 with 13 and does nothing.
        int oldVersion = PreferenceUtils.getInt(activity, "key_version_code");
        int newVersion = ScreenUtils.getVersionCode(activity);
        if (newVersion > oldVersion) {
            activity.startActivity(new Intent(activity, TutorialActivity.class));
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            PreferenceUtils.putInt(activity, "key_version_code", newVersion);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so views inflated by this activity get its font
        // handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setMode(2);
        setCustomBottomLayout(R.layout.layout_tutorial_bottom);
        setBottomType(2);
        setShowSkip(false);
    }

    @Override
    protected void initContent() {
        super.initContent();
        // Tapping finishes the activity and then records an analytics event; finish() only
        // schedules the close, so the tracking call still runs.
        findViewById(R.id.btn_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishTutorial();
                StatService.trackCustomKVEvent(TutorialActivity.this, "JkyGuideImmediatelyExperience", null);
            }
        });
    }

    @Override
    protected TutorialConfig createConfig() {
        TutorialConfig config = new TutorialConfig(pageCount);
        // Every page uses bc1 as its image, and the backgrounds start with tutorial_04, so page 0
        // shows that picture and pages 1 to 3 show tutorial_01 to tutorial_03.
        config.setImages(new int[]{
                R.color.bc1,
                R.color.bc1,
                R.color.bc1,
                R.color.bc1
        });
        config.setBackgrounds(new int[]{R.mipmap.tutorial_04
                , R.mipmap.tutorial_01
                , R.mipmap.tutorial_02
                , R.mipmap.tutorial_03
        });
        config.setTitles(new String[]{"接种时间智能提醒", "预防治疗一步到位", "云端同步贴身呵护", "健康档案全家共享"});
        config.setTextColors(new int[]{
                R.color.tc1,
                R.color.tc1,
                R.color.tc1,
                R.color.tc1
        });
        config.setDescriptions(new String[]{"网上预约免去排队", "控糖助手私人定制", "测量网点全市覆盖", "家人健康时刻掌握"});
        config.setDescriptionColors(new int[]{
                R.color.tc1,
                R.color.tc1,
                R.color.tc1,
                R.color.tc1
        });
        config.setIndicatorColor(R.color.bc_tutorial);
        config.setIndicatorSelectedColor(R.color.tc5);
        return config;
    }

    @Override
    protected void onFragmentCreated(int index) {
        // Indexes 0 to 2 each log one page name; any other index, including the last page's 3,
        // matches no case and logs nothing.
        switch (index) {
            case 0: {
                ActionTracker.logPage("page_ydy_ydy1");
                break;
            }
            case 1: {
                ActionTracker.logPage("page_ydy_ydy2");
                break;
            }
            case 2: {
                ActionTracker.logPage("page_ydy_ydy3");
                break;
            }
        }
    }

    @Override
    protected void finishTutorial() {
        finish();
    }

    /**
     * Overrides without calling super, so nothing is written to the bundle, including the view and
     * fragment state the platform normally saves.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }
}
