/*
 * Intro screen for the constitution questionnaire that logs a page view when its layout is set up.
 * The start button logs a click, opens ZytzbsActivity and finishes this screen. When the screen is
 * destroyed any other way, a back click is logged instead.
 */
package com.belvalin.hs.healthcloud.patient.module.service.zytzbs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.stat.ActionTracker;

public class ZytzbsGuideActivity extends BaseActivity {
    Button startButton;
    /**
     * Set only by the start button, so onDestroy can tell leaving through start apart from any
     * other exit.
     */
    private boolean startPressed;

    @Override
    protected void initData(Bundle savedInstanceState) {

        // startButton is bound in initLayout, so this relies on initLayout having run first.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionTracker.logClick("page_zytzbs_zytzbskspg","button_kspg");
                startPressed = true;
                startActivity(new Intent(ZytzbsGuideActivity.this,ZytzbsActivity.class));
                finish();
            }
        });
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_zytzbs_guide);
        titleBar.setTitle("中医体质辨识");
        startButton=(Button) findViewById(R.id.btn_start);
        ActionTracker.logPage("page_zytzbs_zytzbskspg");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Logged on destroy, except after the start button has finished this screen.
        if (!startPressed) {
            ActionTracker.logClick("page_zytzbs_zytzbskspg","button_fh");
        }
    }
}
