/*
 * Shows a real-name verification prompt for one health record type, filled from a
 * CertificationInfo passed under "extra_certification_info". Any field that is empty or zero keeps
 * the layout's default content. The button logs a stat event chosen by the info's titleText, then
 * opens AuthChooseActivity. A successful VerificationEvent closes the screen.
 */
package com.belvalin.hs.healthcloud.patient.module.home.healthrecord;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.CertificationInfo;
import com.belvalin.hs.healthcloud.patient.entity.event.VerificationEvent;
import com.belvalin.hs.healthcloud.patient.module.mine.auth.AuthChooseActivity;

/**
 * 健康档案 - 实名认证
 */
public class HealthRecordCertificationActivity extends BaseActivity implements View.OnClickListener {
    private CertificationInfo certInfo;
    private ImageView certImage;
    private TextView certDescText;
    private Button certButton;
    private TextView unauthorizedDescText;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // This is null when the screen is started without the extra, and every widget then keeps
        // its layout default.
        certInfo = (CertificationInfo) getIntent().getSerializableExtra("extra_certification_info");

        if (certInfo != null) {
            if (certInfo.certificationImg != 0) certImage.setImageResource(certInfo.certificationImg);
            if (!TextUtils.isEmpty(certInfo.certificationDesc)) certDescText.setText(certInfo.certificationDesc);
            if (!TextUtils.isEmpty(certInfo.unautherizedDesc)) unauthorizedDescText.setText(certInfo.unautherizedDesc);
            if (!TextUtils.isEmpty(certInfo.buttonText)) certButton.setText(certInfo.buttonText);
            // The icon is drawn above the unauthorized text, in the top compound drawable slot.
            if (certInfo.iconImg != 0) unauthorizedDescText.setCompoundDrawablesWithIntrinsicBounds(0, certInfo.iconImg, 0, 0);
            // The title bar text is replaced only when titleText is non-empty.
            if (!TextUtils.isEmpty(certInfo.titleText)) titleBar.setTitle(certInfo.titleText);
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_health_record_certification_layout);

        setTitle("实名认证");
        certImage = (ImageView) findViewById(R.id.certification_img_example);
        certDescText = (TextView) findViewById(R.id.certification_desc_example);
        certButton = (Button) findViewById(R.id.btn_certification);
        unauthorizedDescText = (TextView) findViewById(R.id.jkda_icon_certification);

        certButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_certification:
                if (certInfo != null) {
                    // titleText is compared against the four labels HealthRecordActivity passes;
                    // any other title, or a null certInfo, logs nothing, but the auth screen still
                    // opens.
                    if ("就诊记录".equals(certInfo.titleText)) {
                        StatService.trackCustomKVEvent(this, "JkyHomeMedicalRecordsRealNameAuthentication", null);
                    } else if ("检验报告".equals(certInfo.titleText)) {
                        StatService.trackCustomKVEvent(this, "JkyHomeInspectionReportRealNameAuthentication", null);
                    } else if ("用药清单".equals(certInfo.titleText)) {
                        StatService.trackCustomKVEvent(this, "JkyHomeMedicationListRealNameAuthentication", null);
                    } else if ("住院史".equals(certInfo.titleText)) {
                        StatService.trackCustomKVEvent(this, "JkyHomeHistoryOfHospitalizationRealNameAuthentication", null);
                    }
                }

                startActivity(new Intent(this, AuthChooseActivity.class));
                break;
        }
    }

    public void onEvent(VerificationEvent event) {
        // Closing on a successful verification returns to the previous screen, which reloads its
        // record on the same event.
        if (event != null && event.isVerification) finish();
    }
}
