/*
 * Introduces the gesture lock and offers two paths: create a gesture or skip straight to the
 * health record. A finished gesture arrives as a GestureSetSuccessEvent, which marks the gesture
 * as skipped, opens the health record and closes this screen.
 */
package com.belvalin.hs.healthcloud.patient.module.home.healthrecord.gesture;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.GestureLockManager;
import com.belvalin.hs.healthcloud.patient.entity.event.GestureSetSuccessEvent;
import com.belvalin.hs.healthcloud.patient.module.home.healthrecord.HealthRecordActivity;

public class GestureIntroduceActivity extends BaseActivity implements View.OnClickListener {

    private Button createButton;
    private TextView jumpText;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A non-empty title extra replaces the screen title; a missing or empty one leaves it as
        // it is.
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            titleBar.setTitle(title);
        }
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_gesture_introduce);

        titleBar.setTitle("健康档案");

        createButton = (Button) findViewById(R.id.btn_create);
        jumpText = (TextView) findViewById(R.id.tv_jump);

        createButton.setOnClickListener(this);
        jumpText.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Opens the health record only for request code 55 with RESULT_OK; this screen itself
        // starts no activity for a result.
        if (resultCode == RESULT_OK && requestCode == 55) {
            startActivity(new Intent(this, HealthRecordActivity.class));
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_create:
                // The editor is started without a request code, so its success comes back only
                // through onEvent.
                startActivity(new Intent(this, GestureEditActivity.class));
                break;
            case R.id.tv_jump:
                startActivity(new Intent(this, HealthRecordActivity.class));
                finish();
                break;
        }
    }

    /**
     * Event handler for a saved gesture; it sets the skipped flag to true before it opens the
     * health record.
     */
    public void onEvent(GestureSetSuccessEvent event) {
        GestureLockManager.setGestureSkipped(true);
        startActivity(new Intent(this, HealthRecordActivity.class));
        finish();
    }
}
