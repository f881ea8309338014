/*
 * Blood sugar classifier whose band logic lives in classify rather than in the base class.
 * findReference returns null, so the calculate run by the constructor never writes to the
 * TextView. classify sets level from 0 (highest readings) to 6 (lowest), and uses type to choose
 * the upper normal limit.
 */
package com.belvalin.hs.healthcloud.patient.module.service.measure.algorithm.impl;

import android.widget.TextView;

import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.MeasureReferenceEntity;

import java.util.List;


public class BloodSugarAlgorithm extends AbstractMeasureAlgorithm {

    public BloodSugarAlgorithm(TextView textView, float... args) {
        super(textView, args);
    }

    @Override
    public float compute(float... args) {
        return args[0];
    }

    @Override
    public List<MeasureReferenceEntity> getReferences() {
        return null;
    }

    @Override
    protected MeasureReferenceEntity findReference(float result) {
        return null;
    }



    @Override
    public String[] getDialogContents() {
        return getStringArray2(R.array.measure_bs_dialog_content);
    }

    public int level;

    public float classify(float val, int type) {
        if (val > 16.7f) {
            level = 0;
        } else if (val > 13.9f && val <= 16.7f) {
            level = 1;
        } else if (((type == 0 || type == 2 || type == 4) && val > 7.0f && val <= 13.9f)
                || ((type == 1 || type == 3 || type == 5 || type == 6 || type == 7 || type == 8) && val > 10.0f && val <= 13.9f)) {
            level = 2;
        } else if ((((type == 0 || type == 2 || type == 4) && (val >= 4.4f) && val <= 7.0f))
                || (((type == 1 || type == 3 || type == 5 || type == 6 || type == 7 || type == 8) && (val >= 4.4f) && val <= 10.0f))
                ) {
            level = 3;
        } else if (val > 3.9f && val < 4.4f) {
            level = 4;
        } else if (val > 2.8f && val <= 3.9f) {
            level = 5;
        } else if (val <= 2.8f) {
            level = 6;
        }
        return result;
    }
}
