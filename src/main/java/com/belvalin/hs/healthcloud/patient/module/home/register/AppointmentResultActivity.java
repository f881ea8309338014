/*
 * Shows the outcome of an appointment request. A parcelled AppointmentVO under "result" means
 * success, and its absence means failure. The three codes from the intent go to AppointmentRouter
 * with a flag, "1" for success and "2" for failure, both when the screen opens and on each button
 * press. On failure the second button returns to HospitalListActivity. On success it opens
 * AppointmentDetailActivity with the appointment itself, so no refetch is needed.
 */
package com.belvalin.hs.healthcloud.patient.module.home.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.AppointmentVO;
import com.belvalin.hs.healthcloud.patient.module.router.AppointmentRouter;

public class AppointmentResultActivity extends BaseActivity {
    private Button backHomeButton;
    private Button resetButton;
    private TextView resultText;
    private TextView msgText;
    /**
     * Set in initData; onDestroy reads it to pick which analytics key to send.
     */
    private boolean isSuccess;
    private String doctorOrgCode, hosOrgCode, hosDeptCode;


    @Override
    protected void initData(Bundle savedInstanceState) {
        // A null vo is the only failure signal; no other extra is checked.
        final AppointmentVO vo = getIntent().getParcelableExtra("result");
        doctorOrgCode = getIntent().getStringExtra("doctor_org_code");
        hosOrgCode = getIntent().getStringExtra("hos_org_code");
        hosDeptCode = getIntent().getStringExtra("hos_dept_code");
        String failmsg = getIntent().getStringExtra("extra_fail_msg");
        backHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is worked out from vo here because this listener serves both outcomes.
                AppointmentRouter.clickHospitalDetail(doctorOrgCode, hosDeptCode, hosOrgCode, vo == null ? "2" : "1");
                finish();
            }
        });
        if (vo == null) {
            isSuccess = false;
            AppointmentRouter.openHospitalDetail(doctorOrgCode, hosDeptCode, hosOrgCode, "2");
            titleBar.setTitle("预约失败");
            // failmsg may be absent, and TextView.setText shows empty text for null.
            msgText.setText(failmsg);
            resultText.setText("预约失败");
            resetButton.setText("重新预约");
            resultText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_appointment_fail, 0, 0);
            resetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppointmentRouter.clickHospitalDetail(doctorOrgCode, hosDeptCode, hosOrgCode, "2");
                    Intent intent = new Intent(AppointmentResultActivity.this, HospitalListActivity.class);
                    // If a HospitalListActivity is already in the task, the activities above it
                    // are closed instead of a copy being stacked on top.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    StatService.trackCustomKVEvent(AppointmentResultActivity.this, "Jkyyyghbadregistragain", null);
                    startActivity(intent);
                    finish();
                }
            });
        } else {
            isSuccess = true;
            AppointmentRouter.openHospitalDetail(doctorOrgCode, hosDeptCode, hosOrgCode, "1");
            titleBar.setTitle("预约成功");
            resultText.setText("预约成功");
            msgText.setText("请注意就诊时间，以免错过");
            resetButton.setText("查看预约详情");
            resultText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_appointment_success, 0, 0);
            resetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppointmentRouter.clickHospitalDetail(doctorOrgCode, hosDeptCode, hosOrgCode, "1");

                    Intent intent = new Intent(AppointmentResultActivity.this, AppointmentDetailActivity.class);
                    StatService.trackCustomKVEvent(AppointmentResultActivity.this, "Jkyyyghokregistviewdetail", null);
                    // The whole appointment goes under key_orderId. The detail screen's getString
                    // gets null for it, so it reads the extra as a Parcelable and renders it
                    // without fetching.
                    intent.putExtra("key_orderId", vo);
                    startActivity(intent);
                    finish();
                }
            });
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.appointment_reuslt_layout);
        titleBar.setLeftVisible(false);
        backHomeButton = (Button) findViewById(R.id.btn_back_home);
        resetButton = (Button) findViewById(R.id.btn_reset);
        resultText = (TextView) findViewById(R.id.tv_result);
        msgText = (TextView) findViewById(R.id.tv_msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sends a different analytics key for leaving a success screen than for leaving a failure
        // screen.
        if (isSuccess) {
            StatService.trackCustomKVEvent(this, "Jkyyyghokregistreturnkey", null);
        } else {
            StatService.trackCustomKVEvent(this, "Jkyyyghbadregistreturnkey", null);
        }
    }
}
