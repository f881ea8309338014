/*
 * Collects diastolic, systolic and pulse values plus a measurement period, checks them and opens
 * MeasureBPResultActivity with a graded result. getItems builds the pickers in the order
 * diastolic, systolic, pulse; each is seeded from a history record when one exists, and each
 * listener writes its int field. createPresenter reads all three picker defaults, so it depends on
 * getItems having run first. The period lives in testPeriod. onThresholdSet sets it from a
 * threshold entity, initViews clamps it and clicks the matching option, and getMeasureParams sends
 * it with the readings.
 */
package com.belvalin.hs.healthcloud.patient.module.service.measure.bp;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.MeasureDialogEntity;
import com.belvalin.hs.healthcloud.patient.entity.MeasureThresholdEntity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.MeasureBPResultActivity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.MeasureBaseActivity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.MeasureType;
import com.belvalin.hs.healthcloud.patient.module.service.measure.view.MeasureGroup;
import com.belvalin.hs.healthcloud.patient.module.service.measure.algorithm.MeasureItemConfig;
import com.belvalin.hs.healthcloud.patient.module.service.measure.algorithm.MeasurePickerView;
import com.belvalin.hs.healthcloud.patient.module.service.measure.algorithm.MeasureAlgorithm;
import com.belvalin.hs.healthcloud.patient.module.service.measure.algorithm.impl.BloodPressureAlgorithm;
import com.belvalin.hs.healthcloud.patient.module.service.measure.timepoint.BpTimePoints;

import java.util.ArrayList;
import java.util.List;

/**
 * ThresholdListener lets a chosen threshold entity set the test period.
 */
public class BloodPressureActivity extends MeasureBaseActivity implements MeasurePickerView.ThresholdListener{

    private MeasureGroup.MeasureGroupBuilder diastolicPicker, systolicPicker, pulsePicker;
    private int diastolic, systolic, pulse;

    @Override
    protected boolean shouldLockTouch() {
        return true;
    }

    @Override
    protected MeasureGroup.MeasureGroupBuilder getNextItem() {
        systolicPicker = new MeasureGroup.MeasureGroupBuilder(this)
                .setDefaultValue(120)
                .setRanges(new float[][]{{60, 90}, {140, 250}})
                .setTitle(getString(R.string.sbp))
                .setRange(60, 250)
                .setValueListener(new MeasureGroup.ValueListener() {
                    @Override
                    public void onValueChanged(float value) {
                        systolic = (int) value;
                    }
                });
        if (hasHistory) {
            systolicPicker.setDefaultValue(Float.parseFloat(history.systolic));
        }
        return systolicPicker;
    }

    @Override
    protected List<MeasureGroup.MeasureGroupBuilder> getItems() {
        // Calling getDefaultItem and getNextItem here is what fills diastolicPicker and
        // systolicPicker, which createPresenter later reads.
        List<MeasureGroup.MeasureGroupBuilder> items = new ArrayList<>();
        items.add(getDefaultItem());
        items.add(getNextItem());

        pulsePicker = new MeasureGroup.MeasureGroupBuilder(this)
                .setDefaultValue(70)
                .setRange(0, 200)
                .setUnit(getString(R.string.hr_unit))
                .setTitle(getString(R.string.hr))
                .setRanges(new float[][]{{0, 60}, {100, 200}})
                .setValueListener(new MeasureGroup.ValueListener() {
                    @Override
                    public void onValueChanged(float value) {
                        pulse = (int) value;
                    }
                });
        if (hasHistory)
            pulsePicker.setDefaultValue(Float.parseFloat(TextUtils.isEmpty(history.pulse) ? "70" : history.pulse));
        items.add(pulsePicker);
        return items;
    }

    @Override
    public void onThresholdSet(MeasureThresholdEntity measureThresholdEntity) {
        // Takes the period straight from the entity's type; initViews later maps any value other
        // than 0 or 1 to 1.
        testPeriod = measureThresholdEntity.type;
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleBar.setTitle(getString(R.string.blood_pressure));
        final View root = customThresholdLayout.findViewById(R.id.measure_time_threshold_group);
        // Only 0 and 1 are kept; any other value, such as 3, becomes 1, so the id below is offset
        // from the BP base by at most 1.
        if (testPeriod != 0 && testPeriod != 1) {
            testPeriod = 1;
        }
        // the period options have consecutive ids, offset by the measure type
        final View target = root.findViewById(R.id.bmgItem0 + MeasureType.BP.getValue() + testPeriod);
        // The computed id may match no view, in which case no period option is preselected.
        if (target != null) {
            // Posting defers the click to the view's message queue, so it runs after initViews and
            // the rest of the current setup have finished.
            root.post(new Runnable() {
                @Override
                public void run() {
                    target.performClick();
                }
            });
        }
    }


    @Override
    protected boolean hasTestPeriod() {
        return true;
    }

    @Override
    protected MeasureItemConfig getMeasureData() {
        return new BpTimePoints();
    }

    @Override
    protected MeasureGroup.MeasureGroupBuilder getDefaultItem() {
        diastolicPicker = new MeasureGroup.MeasureGroupBuilder(this)
                .setDefaultValue(80)
                .setRange(30, 180)
                .setTitle(getString(R.string.dbp))
                .setRanges(new float[][]{{30, 60}, {90, 180}})
                .setValueListener(new MeasureGroup.ValueListener() {
                    @Override
                    public void onValueChanged(float value) {
                        diastolic = (int) value;
                    }
                });
        if (hasHistory) {
            diastolicPicker.setDefaultValue(Float.parseFloat(history.diastolic));
        }
        return diastolicPicker;
    }

    @Override
    protected MeasureAlgorithm createPresenter() {
        // Starting values come from the picker defaults, already replaced by history values in the
        // builders; the listeners overwrite them on each change.
        diastolic = (int) diastolicPicker.getDefaultValue();
        systolic = (int) systolicPicker.getDefaultValue();
        pulse = (int) pulsePicker.getDefaultValue();
        return new BloodPressureAlgorithm(null, diastolic, systolic, pulse);
    }


    @Override
    protected void readFromFamilyFlag() {
        super.readFromFamilyFlag();
        if (presenter != null) {
            MeasureDialogEntity entity = presenter.getDialogEntity();
            if (entity != null) {
                entity.title = getString(R.string.blood_pressure);
                entity.subTitleNormal = MeasureDialogEntity.NORMAL_STR;
                entity.subTitleNormalValue = getString(R.string.measure_bp_reference);
                BloodPressureAlgorithm algorithm = (BloodPressureAlgorithm) presenter;
                // calculate must run before level and getStatusIndex are read, because it grades
                // the current diastolic and systolic pair; level then indexes the dialog contents
                // array.
                algorithm.calculate(diastolic, systolic);
                entity.content = algorithm.getDialogContents()[algorithm.level];
                entity.subTitleProjectName = entity.title;
                // Shown as systolic over diastolic, for example 120/80, with the pulse carried
                // separately in arg1.
                entity.measureValue = systolic+"/"+diastolic;
                entity.arg1 = pulse;
                entity.unit = "mmHg";
                entity.valueType = algorithm.getStatusIndex();

                Bundle bundle = new Bundle();
                bundle.putSerializable("measureType", getMeasureType());
                bundle.putSerializable("MeasureDialogEntity", entity);
                bundle.putBoolean("FROME_FAMILY", fromFamily);
                startActivity(new Intent(this, MeasureBPResultActivity.class).putExtras(bundle));
                finish();
            }
        }
    }

    @Override
    protected String[] getMeasureParams() {
        // Parameters in order: class name, pulse, diastolic, systolic, period.
        return new String[]{getClass().getSimpleName(), String.valueOf(pulse), String.valueOf(diastolic), String.valueOf(systolic), String.valueOf(testPeriod)};
    }

    @Override
    protected MeasureType getMeasureType() {
        return MeasureType.BP;
    }

    @Override
    protected boolean validateInput() {
        if (!super.validateInput()) {
            return false;
        }
        // Systolic must exceed diastolic by more than 20. With diastolic 80, systolic 100 is
        // rejected because 100 >= 100, while systolic 101 passes.
        if (diastolic + 20 >= systolic) {
            UiUtils.showToast(this, getString(R.string.measure_bp_error));
            return false;
        }
        return true;
    }
}
