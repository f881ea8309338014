/*
 * Runs the blood sugar entry screen on top of MeasureBaseActivity. It builds a float picker from
 * 1.0 to 34 mmol/L that starts at 6.0 or at the stored history value, and the value listener keeps
 * the picked number in currentValue. When a threshold arrives, its two-way range goes to the
 * picker, and the picker is colored by whether the value lies outside that range. getMeasureParams
 * freezes the value into measuredValue; readFromFamilyFlag later classifies that frozen value,
 * fills a MeasureDialogEntity and opens MeasureResultActivity. getDefaultItem must run before
 * onThresholdSet, and a threshold must be set before getMeasureParams, readFromFamilyFlag or
 * formatRangeState, since each dereferences it.
 */
package com.belvalin.hs.healthcloud.patient.module.service.measure.bs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.MeasureDialogEntity;
import com.belvalin.hs.healthcloud.patient.entity.MeasureThresholdEntity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.MeasureBaseActivity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.MeasureResultActivity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.MeasureType;
import com.belvalin.hs.healthcloud.patient.module.service.measure.view.MeasureGroup;
import com.belvalin.hs.healthcloud.patient.module.service.measure.algorithm.MeasureAlgorithm;
import com.belvalin.hs.healthcloud.patient.module.service.measure.algorithm.MeasureItemConfig;
import com.belvalin.hs.healthcloud.patient.module.service.measure.algorithm.impl.BloodSugarAlgorithm;
import com.belvalin.hs.healthcloud.patient.module.service.measure.timepoint.BsTimePoints;

/**
 * 血糖界面
 */
public class BloodSugarActivity extends MeasureBaseActivity {

    /**
     * Builder made in getDefaultItem; it is also the key used to look up the built input view in
     * itemViews.
     */
    private MeasureGroup.MeasureGroupBuilder inputBuilder;

    /**
     * Latest picker value, written by the value listener on every change; it is 0 until the
     * listener first fires.
     */
    private float currentValue;
    private MeasureThresholdEntity threshold;

    /**
     * Copy of currentValue taken in getMeasureParams, so the classification and range text use the
     * value that was sent even if the picker moves afterwards.
     */
    private float measuredValue;

    @Override
    protected boolean shouldLockTouch() {
        return true;
    }

    @Override
    public void onThresholdSet(MeasureThresholdEntity t) {
        threshold = t;
        inputBuilder.setRanges(threshold.twoWay);
        itemViews.get(inputBuilder).getScrollView().setThreshold(threshold);
        Boolean high = this.currentValue > threshold.twoWay[1][0];
        Boolean low = this.currentValue < threshold.twoWay[0][1];
        if (low || high) {
            itemViews.get(inputBuilder).setPickerColor(com.belvalin.hs.healthcloud.patient.R.color.stc11);
        } else {
            itemViews.get(inputBuilder).setPickerColor(com.belvalin.hs.healthcloud.patient.R.color.stc5);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleBar.setTitle(getString(com.belvalin.hs.healthcloud.patient.R.string.blood_sugar));
        final View target = customThresholdLayout.findViewById(R.id.measure_time_threshold_group);
        // -1 means no period was passed in. The button id is found by offsetting
        // bmgItem0 by the type value plus the period, as ThresholdSelector numbers its buttons.
        if (testPeriod != -1) {
            int id = R.id.bmgItem0 + MeasureType.BS.getValue() + testPeriod;
            final View periodButton = target.findViewById(id);
            // If the group has no button with the computed id, no period is preselected.
            if (periodButton != null) {
                // Posting defers the click to the view's message queue, so it runs after initViews
                // and the rest of the current setup have returned.
                target.post(new Runnable() {
                    @Override
                    public void run() {
                        periodButton.performClick();
                    }
                });
            }
        }
    }

    @Override
    protected boolean hasTestPeriod() {
        return true;
    }

    @Override
    protected MeasureItemConfig getMeasureData() {
         return new BsTimePoints();
    }

    @Override
    protected MeasureGroup.MeasureGroupBuilder getDefaultItem() {
        inputBuilder = new MeasureGroup.MeasureGroupBuilder(this)
                .setDefaultValue(6.0f)
                .setUnit("mmol/L")
                .setInputType(MeasureGroup.InputType.FLOAT)
                .setRange(1.0f, 34f)
                .setTitle(getString(com.belvalin.hs.healthcloud.patient.R.string.measure_bs))
                .setValueListener(new MeasureGroup.ValueListener() {
                    @Override
                    public void onValueChanged(float newValue) {
                        currentValue = newValue;
                    }
                });
            // A stored history reading replaces the 6.0 default; fpgValue must parse as a float,
            // or Float.parseFloat throws NumberFormatException.
            if (hasHistory) {
                inputBuilder.setDefaultValue(Float.parseFloat(history.fpgValue));
            }
        return inputBuilder;
    }

    @Override
    protected MeasureAlgorithm createPresenter() {
        // The presenter is built with a null first argument and with whatever currentValue holds
        // at that moment.
        return new BloodSugarAlgorithm(null, currentValue);
    }

    @Override
    protected void readFromFamilyFlag() {
        super.readFromFamilyFlag();
        if (presenter != null) {
            MeasureDialogEntity dialogEntity = new MeasureDialogEntity();
            dialogEntity.title = getString(R.string.measure_bs);
            // formatRangeState gives "min-max@state", or "" when there is no range. Only the first form
            // splits into two parts, so otherwise the normal-range subtitle is left empty.
            String[] rangeParts = formatRangeState().split("@");
            dialogEntity.subTitleNormalValue = rangeParts.length == 2 ? rangeParts[0] : "";
            BloodSugarAlgorithm algorithm = (BloodSugarAlgorithm) presenter;
            algorithm.classify(measuredValue, threshold.type);
            dialogEntity.content = algorithm.getDialogContents()[algorithm.level];
            dialogEntity.subTitleNormal = MeasureDialogEntity.NORMAL_STR;
            dialogEntity.subTitleProjectName = threshold.thresholdName + dialogEntity.title;
            dialogEntity.measureValue = String.valueOf(measuredValue);
            dialogEntity.unit = "mmol/L";
            Bundle bundle = new Bundle();
            // These keys carry the type, the dialog data and the family flag to
            // MeasureResultActivity; their spelling must match what the receiving side reads.
            bundle.putSerializable("measureType", getMeasureType());
            bundle.putSerializable("MeasureDialogEntity", dialogEntity);
            bundle.putBoolean("FROME_FAMILY", fromFamily);
            startActivity(new Intent(this, MeasureResultActivity.class).putExtras(bundle));
            finish();
        }
    }

    @Override
    protected String[] getMeasureParams() {
        // Freezes the current picker value for readFromFamilyFlag and formatRangeState.
        measuredValue = currentValue;
        // Parameters in order: this class's simple name, the value as text, and the threshold
        // type; threshold must already be set.
        return new String[]{getClass().getSimpleName(), String.valueOf(currentValue), String.valueOf(threshold.type)};
    }

    @Override
    protected MeasureType getMeasureType() {
        return MeasureType.BS;
    }

    /**
     * Builds "min-max@state" from the threshold bounds and measuredValue, or returns "" when
     * twoWay is null. Example with bounds 3.9 and 6.1: a measured 7.0 gives "3.9-6.1@1", and
     * splitting that yields "3.9-6.1" for the subtitle.
     */
    private String formatRangeState() {
        float[][] twoWayRange = threshold.twoWay;
        String extra = "";
        if (twoWayRange != null) {
            float min = twoWayRange[0][1];
            float max = twoWayRange[1][0];
            float value = measuredValue;
            String state = "@";
            // State codes: 0 below the low bound, 1 above the high bound, 2 within them, bounds
            // included.
            if (value < min) state += 0;
            else if (value > max) state += 1;
            else state += 2;
            extra = min + "-" + max + state;
        }
        return extra;
    }
}
