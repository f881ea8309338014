/*
 * Collects waist and hip circumference as two inputs, each with a 50–150 CM range, that the base
 * class takes as its default and next items. Each input change stores the value as an int and
 * recomputes the ratio through the presenter, cast to WhrCalculator. When the base class calls
 * readFromFamilyFlag and the presenter has a dialog entity, the ratio and reference texts are put
 * in that entity and the result screen opens.
 */
package com.belvalin.hs.healthcloud.patient.module.service.measure.whr;

import android.content.Intent;
import android.os.Bundle;

import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.MeasureDialogEntity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.MeasureBaseActivity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.MeasureResultActivity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.MeasureType;
import com.belvalin.hs.healthcloud.patient.module.service.measure.view.MeasureGroup.MeasureGroupBuilder;
import com.belvalin.hs.healthcloud.patient.module.service.measure.view.MeasureGroup.ValueListener;
import com.belvalin.hs.healthcloud.patient.module.service.measure.algorithm.MeasureAlgorithm;
import com.belvalin.hs.healthcloud.patient.module.service.measure.algorithm.impl.WhrCalculator;

public class WHRActivity extends MeasureBaseActivity {

    /**
     * Whole centimetres: listener floats are cast to int, which drops the fraction, so 80.7
     * becomes 80.
     */
    private int waist, hip;

    /**
     * Assigned only in calculateWhr, which runs from the two value listeners, so it keeps its
     * initial 0 until either input changes.
     */
    private float whr;
    private MeasureGroupBuilder waistView;
    private MeasureGroupBuilder hipView;

    private void calculateWhr() {
        // The cast holds because createPresenter returns a WhrCalculator; a different presenter
        // would throw ClassCastException here.
        whr = ((WhrCalculator) presenter).calculate(waist, hip);
    }

    @Override
    protected MeasureGroupBuilder getNextItem() {

        // Hip starts at 80 CM unless a history value replaces it below.
        hipView = new MeasureGroupBuilder(this).setDefaultValue(80f).setUnit("CM")
                .setTitle(getString(R.string.measure_hipline)).setRange(50f, 150f)
                .setValueListener(new ValueListener() {
                    @Override
                    public void onValueChanged(float value) {
                        hip = (int) value;
                        calculateWhr();
                    }
                });

        // history.hip is a string parsed as a float, so a non-numeric value throws
        // NumberFormatException.
        if (hasHistory) {
            hipView.setDefaultValue(Float.parseFloat(history.hip));
        }
        return hipView;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Seeds the fields from the inputs' defaults (history values when present, else 75 and
        // 80), so getMeasureParams has numbers before any listener fires.
        waist = (int) waistView.getDefaultValue();
        hip = (int) hipView.getDefaultValue();
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleBar.setTitle(getString(R.string.WHR));
    }

    @Override
    protected MeasureGroupBuilder getDefaultItem() {
        // Waist starts at 75 CM; the history value, when present, replaces it below.
        waistView = new MeasureGroupBuilder(this).setDefaultValue(75f)
                .setTitle(getString(R.string.measure_waistline)).setRange(50f, 150f).setUnit("CM")
                .setEnabled(true)
                .setValueListener(new ValueListener() {
                    @Override
                    public void onValueChanged(float value) {
                        waist = (int) value;
                        calculateWhr();
                    }
                });
        if (hasHistory) {
            waistView.setDefaultValue(Float.parseFloat(history.waist));
        }
        return waistView;
    }

    @Override
    protected MeasureAlgorithm createPresenter() {
        // Receives waist and hip as they are at creation time. Later values reach the calculator
        // only through calculate() in calculateWhr().
        return new WhrCalculator(resultView, waist, hip);
    }

    @Override
    protected void readFromFamilyFlag() {
        // With no dialog entity nothing happens, and the activity stays open.
        MeasureDialogEntity dialogEntity = presenter.getDialogEntity();
        if (dialogEntity != null) {
            dialogEntity.title = getString(R.string.WHR);
            dialogEntity.subTitleNormal = MeasureDialogEntity.NORMAL_STR;
            dialogEntity.subTitleProjectName = getString(R.string.WHR);
            dialogEntity.subTitleNormalValue = getString(R.string.whr_reference);
            // The float is written with String.valueOf, so 0.85f becomes "0.85".
            dialogEntity.measureValue = String.valueOf(whr);

            Bundle bundle = new Bundle();
            bundle.putSerializable("measureType", getMeasureType());
            bundle.putSerializable("MeasureDialogEntity", dialogEntity);
            startActivity(new Intent(this, MeasureResultActivity.class).putExtras(bundle));
            // Finishing removes this screen from the back stack, so back from the result screen
            // does not return to the inputs.
            finish();
        }
    }

    @Override
    protected String[] getMeasureParams() {
        // Class name first, then waist and hip, e.g. {"WHRActivity", "75", "80"} with the
        // defaults.
        return new String[]{getClass().getSimpleName(), String.valueOf(waist), String.valueOf(hip)};
    }

    @Override
    protected MeasureType getMeasureType() {
        return MeasureType.WHR;
    }

}
