/*
 * Gates a special-service screen behind real-name verification: it shows the passed title and at
 * once opens a confirm dialog. Confirming opens AuthChooseActivity and leaves this screen open;
 * cancelling finishes this screen.
 */
package com.belvalin.hs.healthcloud.patient.module.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.module.mine.auth.AuthChooseActivity;

public class SpecialServiceMiddleActivity extends BaseActivity {

    @Override
    protected void initData(Bundle savedInstanceState) {
        String title = getIntent().getStringExtra("title");
        // A missing "title" extra becomes an empty title, and an empty name inside the dialog
        // message, rather than null text.
        titleBar.setTitle(TextUtils.isEmpty(title) ? "" : title);
        UiUtils.showConfirmDialogWithCancel(this, "未实名认证",
                "您好，查看" + (TextUtils.isEmpty(title) ? "" : title) + "，需要您先实名认证!",
                "去实名", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SpecialServiceMiddleActivity.this, AuthChooseActivity.class);
                        startActivity(intent);
                    }
                },
                "取消",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_special_service_middle);
    }

}
