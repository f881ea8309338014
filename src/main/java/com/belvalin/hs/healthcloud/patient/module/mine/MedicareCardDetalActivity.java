/*
 * Shows a bound medicare card number and offers two ways on: the health record or the home screen.
 * It reads the extras set by MedicareCardBindActivity; when "uid" is missing, it falls back to the
 * current user and that user's stored card. The health record button opens HealthRecordActivity
 * for the user's own record, or the configured record_url with the uid appended for a family
 * member, and then finishes. The home button opens MainActivity at position "0".
 */
package com.belvalin.hs.healthcloud.patient.module.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.util.IntentUtils;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.AppConfigManager;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.module.MainActivity;
import com.belvalin.hs.healthcloud.patient.module.home.healthrecord.HealthRecordActivity;

/**
 * 医保卡信息详情
 */

public class MedicareCardDetalActivity extends BaseActivity implements View.OnClickListener {
    private TextView medicareCardText;

    private String medicareCardId;
    private String uid;
    private boolean isCurrentUser;

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected boolean requiresLogin() {
        return true;
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_medicare_card_detal);
        titleBar.setTitle("医保卡绑定");
        medicareCardText = (TextView) findViewById(R.id.tv_medicare_card_id);
        findViewById(R.id.btn_enter_home).setOnClickListener(this);
        findViewById(R.id.btn_enter_healthrecord).setOnClickListener(this);

        isCurrentUser = getIntent().getBooleanExtra("key_is_current", false);
        uid = getIntent().getStringExtra("uid");  //医保卡所属用户ID
        medicareCardId = getIntent().getStringExtra("key_medicarecard");
        // This fallback also forces isCurrentUser to true and replaces any "key_medicarecard"
        // extra with the stored card.
        if (TextUtils.isEmpty(uid)) {
            uid = UserManager.getInstance().getCurrentUser().uid;
            isCurrentUser = true;
            medicareCardId = UserManager.getInstance().getCurrentUser().medicarecard;
        }
        // The number is inserted through the medicare_card_id format string resource.
        medicareCardText.setText(getString(R.string.medicare_card_id, medicareCardId));
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_enter_healthrecord:
                if(isCurrentUser) {
                    startActivity(new Intent(MedicareCardDetalActivity.this, HealthRecordActivity.class));
                }
                else {
                    // With no common config or an empty record_url, nothing is opened, though the
                    // page still finishes; e.g. uid "u1" opens record_url + "?uid=u1".
                    if(AppConfigManager.getInstance().getCommon() != null && !TextUtils.isEmpty(AppConfigManager.getInstance().getCommon().record_url))
                        IntentUtils.openUrl(this, AppConfigManager.getInstance().getCommon().record_url + "?uid=" + uid);
                }
                finish();
                break;
            case R.id.btn_enter_home:
                Intent intent = new Intent(MedicareCardDetalActivity.this, MainActivity.class);
                // The position is passed as the string "0", not an int.
                intent.putExtra("position", "0");
                // Unlike the health record branch, this branch does not finish the page.
                startActivity(intent);
                break;
        }
    }
}
