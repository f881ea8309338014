/*
 * Collects height and weight through two pickers and recomputes a body mass index with
 * BmiAlgorithm whenever either value changes. getDefaultItem builds the height picker and
 * getNextItem builds the weight picker. createPresenter then seeds both from the current user's
 * profile and, when a history record exists, from that record, so it has to run after both pickers
 * are built. The int fields height and weight and the float bmi are shared by the listeners, the
 * presenter and readFromFamilyFlag. readFromFamilyFlag copies bmi into a dialog entity and hands
 * it to MeasureResultActivity.
 */
package com.belvalin.hs.healthcloud.patient.module.service.measure.bmi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.MeasureDialogEntity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.MeasureBaseActivity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.MeasureResultActivity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.MeasureType;
import com.belvalin.hs.healthcloud.patient.module.service.measure.view.MeasureGroup;
import com.belvalin.hs.healthcloud.patient.module.service.measure.algorithm.MeasureAlgorithm;
import com.belvalin.hs.healthcloud.patient.module.service.measure.algorithm.impl.BmiAlgorithm;

public class BMIActivity extends MeasureBaseActivity {

    /**
     * Whole-number values last reported by the pickers; each listener truncates its float value
     * with an int cast.
     */
    private int height, weight;
    private MeasureGroup.MeasureGroupBuilder heightPicker, weightPicker;
    private float bmi;

    /**
     * Casts presenter, so it relies on createPresenter having returned a BmiAlgorithm before any
     * picker change arrives.
     */
    private void calculateBmi() {
        bmi = ((BmiAlgorithm)presenter).calculate(height, weight);
    }

    @Override
    protected MeasureGroup.MeasureGroupBuilder getNextItem() {
        weightPicker = new MeasureGroup.MeasureGroupBuilder(this)
                .setDefaultValue(60)
                .setUnit("kg")
                .setInputType(MeasureGroup.InputType.INT)
                .setTitle(getString(R.string.weight))
                .setRange(20, 150)
                .setValueListener(new MeasureGroup.ValueListener() {
                    @Override
                    public void onValueChanged(float value) {
                        // The field is updated first so calculateBmi sees the new weight together
                        // with the last known height.
                        weight = (int) value;
                        calculateBmi();
                    }
                });
        return weightPicker;
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleBar.setTitle("BMI");
    }

    @Override
    protected MeasureGroup.MeasureGroupBuilder getDefaultItem() {
        heightPicker = new MeasureGroup.MeasureGroupBuilder(this)
                .setDefaultValue(160)
                .setTitle(getString(R.string.height))
                .setRange(100, 230)
                .setUnit("cm")
                .setEnabled(true)
                .setValueListener(new MeasureGroup.ValueListener() {
                    @Override
                    public void onValueChanged(float value) {
                        height = (int) value;
                        calculateBmi();
                    }
                });
        return heightPicker;
    }

    @Override
    protected MeasureAlgorithm createPresenter() {
        // Later assignments win: a history record overrides the profile value, which overrides the
        // picker's built-in default of 160 cm or 60 kg. Float.parseFloat throws on text that is
        // not a number.
        String h = UserManager.getInstance().getCurrentUser().height;
        String w = UserManager.getInstance().getCurrentUser().weight;
        if (!TextUtils.isEmpty(h))
            heightPicker.setDefaultValue(Float.parseFloat(h));
        if (!TextUtils.isEmpty(w))
            weightPicker.setDefaultValue(Float.parseFloat(w));
        if (hasHistory) {
            heightPicker.setDefaultValue(Float.parseFloat(history.height));
            weightPicker.setDefaultValue(Float.parseFloat(history.weight));
        }
        // Seeds the fields from the chosen defaults, truncated (172.6 becomes 172), so the
        // algorithm starts from what the pickers show before any change.
        height = (int) heightPicker.getDefaultValue();
        weight = (int) weightPicker.getDefaultValue();
        return new BmiAlgorithm(this.resultView,height,weight);
    }

    @Override
    protected void readFromFamilyFlag() {
        super.readFromFamilyFlag();
        MeasureDialogEntity entity = presenter.getDialogEntity();
        if(entity != null) {
            entity.title = "BMI";
            entity.subTitleNormal= MeasureDialogEntity.NORMAL_STR;
            entity.subTitleProjectName = "BMI";
            entity.subTitleNormalValue= getString(R.string.measure_bmi_reference);
            // bmi holds whatever the last picker change computed.
            entity.measureValue = String.valueOf(bmi);
            Bundle bundle = new Bundle();
            bundle.putSerializable("measureType", getMeasureType());
            bundle.putSerializable("MeasureDialogEntity", entity);
            bundle.putBoolean("FROME_FAMILY", fromFamily);
            startActivity(new Intent(this, MeasureResultActivity.class).putExtras(bundle));
            finish();
        }
    }

    @Override
    protected String[] getMeasureParams() {
        // Parameters in order: class name, height, weight, as decimal strings.
        return new String[]{BMIActivity.class.getSimpleName(), String.valueOf(height), String.valueOf(weight)};
    }

    @Override
    protected MeasureType getMeasureType() {
        return MeasureType.BMI;
    }

}
