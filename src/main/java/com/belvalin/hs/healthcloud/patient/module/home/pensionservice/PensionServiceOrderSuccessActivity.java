/*
 * Confirmation screen shown after a pension service booking, titled "Booking successful", whose
 * only action closes it again.
 */
package com.belvalin.hs.healthcloud.patient.module.home.pensionservice;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;

public class PensionServiceOrderSuccessActivity extends BaseActivity {
    private TextView knowButton;

    @Override
    protected void bindViews() {
        setContentView(R.layout.activity_pension_order_success);

        knowButton = (TextView) findViewById(R.id.btn_know);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The title is set here rather than in bindViews; titleBar comes from BaseActivity.
        titleBar.setTitle("预约成功");

        knowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only this screen, returning to whatever is below it in the back stack.
                finish();
            }
        });
    }

    @Override
    protected boolean requiresLogin() {
        return true;
    }
}
