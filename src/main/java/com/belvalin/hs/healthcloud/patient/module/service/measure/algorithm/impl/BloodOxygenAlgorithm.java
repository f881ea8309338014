/*
 * Blood oxygen calculator: the first input is used as the value and is classified against two
 * bands through the base class.
 */
package com.belvalin.hs.healthcloud.patient.module.service.measure.algorithm.impl;

import android.widget.TextView;

import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.MeasureReferenceEntity;

import java.util.ArrayList;
import java.util.List;

public class BloodOxygenAlgorithm extends AbstractMeasureAlgorithm {


    public BloodOxygenAlgorithm(TextView textView, float... args) {
        super(textView, args);
    }

    @Override
    public float compute(float... args) {
        float oxygen = args[0];
        return oxygen;
    }

    @Override
    public List<MeasureReferenceEntity> getReferences() {
        this.references = new ArrayList<MeasureReferenceEntity>();
        // A reading under 95 matches the low band at index 0; e.g. 97 is not below 95 and not
        // below the -1 bound either, so it falls through to the last (normal) band at index 1.
        references.add(new MeasureReferenceEntity(false, "(血氧偏低)", new float[]{95f}));
        references.add(new MeasureReferenceEntity(true, "(血氧正常)", new float[]{-1f}));
        return references;
    }

    @Override
    public String[] getDialogContents() {
        return getStringArray2(R.array.measure_bo_dialog_content);
    }
}
