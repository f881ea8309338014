/*
 * Lets the user pick a blood oxygen percentage between 50 and 100 and reports it on a separate
 * result screen instead of the in-page result view. getDefaultItem builds the single picker,
 * seeded from a history record when one exists, and its listener keeps the int field oxygen
 * current. createPresenter also stores its BloodOxygenAlgorithm in oxygenCalculator. That lets
 * readFromFamilyFlag read the dialog entity without a cast, fill it with the current oxygen value
 * and open MeasureResultActivity.
 */
package com.belvalin.hs.healthcloud.patient.module.service.measure.bo;

import android.content.Intent;
import android.os.Bundle;

import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.MeasureDialogEntity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.MeasureBaseActivity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.MeasureResultActivity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.MeasureType;
import com.belvalin.hs.healthcloud.patient.module.service.measure.view.MeasureGroup;
import com.belvalin.hs.healthcloud.patient.module.service.measure.algorithm.MeasureAlgorithm;
import com.belvalin.hs.healthcloud.patient.module.service.measure.algorithm.impl.BloodOxygenAlgorithm;

public class BloodOxygenActivity extends MeasureBaseActivity {

    private MeasureGroup.MeasureGroupBuilder oxygenPicker;
    private int oxygen;

    /**
     * The same object that createPresenter returns, kept here with its concrete type.
     */
    private BloodOxygenAlgorithm oxygenCalculator;

    @Override
    protected void initViews() {
        super.initViews();
        titleBar.setTitle(getString(R.string.measure_blood_oxygen));
    }

    @Override
    protected boolean showResultView() {
        return false;
    }

    @Override
    protected MeasureGroup.MeasureGroupBuilder getDefaultItem() {
        oxygenPicker = new MeasureGroup.MeasureGroupBuilder(this)
                .setDefaultValue(95)
                .setTitle(getString(R.string.blood_oxygen))
                .setRange(50, 100)
                .setRanges(new float[][]{{0, 95}, {100, 100}})
                .setUnit("%")
                .setValueListener(new MeasureGroup.ValueListener() {
                    @Override
                    public void onValueChanged(float value) {
                        oxygen = (int) value;
                    }
                });
        if (hasHistory) {
            oxygenPicker.setDefaultValue(Float.parseFloat(history.oxygen));
        }
        return oxygenPicker;
    }

    @Override
    protected MeasureAlgorithm createPresenter() {
        // The algorithm receives oxygen as it stands when createPresenter runs; later picker
        // changes update only the field, which readFromFamilyFlag reads.
        oxygenCalculator = new BloodOxygenAlgorithm(null, oxygen);
        return oxygenCalculator;
    }

    @Override
    protected void readFromFamilyFlag() {
        // This override does not call the base implementation, and when the algorithm returns no
        // entity nothing is started and the activity stays open.
        MeasureDialogEntity entity = oxygenCalculator.getDialogEntity();
        if (entity != null) {
            entity.subTitleNormal = MeasureDialogEntity.NORMAL_STR;
            entity.title = getString(R.string.blood_oxygen);
            entity.subTitleProjectName = getString(R.string.blood_oxygen);
            entity.subTitleNormalValue = getString(R.string.blood_oxygen_reference);
            entity.measureValue = String.valueOf(oxygen);
            entity.unit = "%";

            Bundle bundle = new Bundle();
            bundle.putSerializable("measureType", getMeasureType());
            bundle.putSerializable("MeasureDialogEntity", entity);
            startActivity(new Intent(this, MeasureResultActivity.class).putExtras(bundle));
            finish();
        }
    }

    @Override
    protected String[] getMeasureParams() {
        // The third entry is a fixed string, not a picker value.
        return new String[]{getClass().getSimpleName(), String.valueOf(oxygen), "70"};
    }

    @Override
    protected MeasureType getMeasureType() {
        return MeasureType.BO;
    }

}
