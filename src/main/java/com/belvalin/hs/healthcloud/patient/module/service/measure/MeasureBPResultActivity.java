/*
 * Reuses the generic result screen with its own layout and adds a pulse section. showResult first
 * runs the base display, then relabels the title and project line. It then sorts the pulse into
 * one of three bands, and the band picks the text colour, a message from a string array and,
 * outside the normal band, a new valueType. Finally it applies setValue again and refreshes the
 * image.
 */
package com.belvalin.hs.healthcloud.patient.module.service.measure;

import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.patient.BaseApp;
import com.belvalin.hs.healthcloud.patient.R;

public class MeasureBPResultActivity extends MeasureResultActivity implements View.OnClickListener {

    private String[] getPulseContents() {
        return BaseApp.getInstance().getResources().getStringArray(R.array.measure_bp_dialog_pulse_content);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_measurement_bp_result;
    }

    @Override
    public void showResult() {
        super.showResult();
        titleBar.setTitle(getString(R.string.blood_pressure) + "提醒");
        projectNameView.setText("您的" + getString(R.string.measure_bp) + "为");
        findViewById(R.id.other_root).setVisibility(View.VISIBLE);

        TextView pulseContent = (TextView) findViewById(R.id.pulse_txt_content);
        TextView pulseDetectionValue = ((TextView) findViewById(R.id.pulse_detection_value));
        String[] pulsecontents = getPulseContents();
        // The pulse is parsed as a float and truncated, so "72.9" shows as 72; text that is not a
        // number throws NumberFormatException.
        int pulseRate = Float.valueOf(measureEntity.arg1).intValue();
        pulseDetectionValue.setText(pulseRate + getString(R.string.hr_unit));
        pulseDetectionValue.setTextColor(measureEntity.textColor);
        // Below 60 uses message 0 and valueType 0, and above 100 uses message 2 and valueType 1.
        // From 60 to 100 inclusive uses message 1 and keeps the valueType the base class computed.
        // So 100 counts as normal and 101 as high.
        if (pulseRate < 60) {
            pulseDetectionValue.setTextColor(ActivityCompat.getColor(this, R.color.stc2));
            pulseContent.setText(pulsecontents[0]);
            measureEntity.valueType = 0;
        } else if (pulseRate >= 60 && pulseRate <= 100) {
            pulseDetectionValue.setTextColor(ActivityCompat.getColor(this, R.color.tc5));
            pulseContent.setText(pulsecontents[1]);
        } else if (pulseRate > 100) {
            pulseDetectionValue.setTextColor(ActivityCompat.getColor(this, R.color.stc2));
            measureEntity.valueType = 1;
            pulseContent.setText(pulsecontents[2]);
        }
        // Applying setValue again makes the entity follow the pulse-based valueType before
        // setResultImage reads it.
        measureEntity.setValue(measureEntity.valueType, this);

        setResultImage();
    }

}
