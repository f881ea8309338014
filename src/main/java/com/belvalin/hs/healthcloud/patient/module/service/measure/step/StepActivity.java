/*
 * Screen for entering a step count. It prefills the input from a History passed under the
 * "history" extra. On save, it rejects an empty value or the text 0 with a toast before
 * constructing a MeasureRequest.
 */
package com.belvalin.hs.healthcloud.patient.module.service.measure.step;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.MeasureRequest;
import com.belvalin.hs.healthcloud.patient.entity.MeasureHistoryEntity;

import java.io.Serializable;

@Deprecated
public class StepActivity extends BaseActivity implements View.OnClickListener {
    private EditText stepInput;

    private boolean hasHistory = false;
    protected MeasureHistoryEntity.History history;

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleBar.setTitle("计步");
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_measurement_step);
        stepInput = (EditText) findViewById(R.id.measure_step);

        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // When the extra is present, hasHistory records that an existing record was supplied, and
        // its stepCount is placed in the input.
        Serializable serializableExtra = getIntent().getSerializableExtra("history");
        if (serializableExtra != null) {
            history = (MeasureHistoryEntity.History) serializableExtra;
            hasHistory = true;

            stepInput.setText(history.stepCount);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_save:
                // The zero check compares the raw text, so only exactly "0" is rejected; "00"
                // passes.
                if (TextUtils.isEmpty(stepInput.getText().toString()) || "0".equals(stepInput.getText().toString())) {
                    UiUtils.showToast(this, "请输入步数值");
                    return;
                }
                new MeasureRequest(true);
                break;
        }
    }

}
