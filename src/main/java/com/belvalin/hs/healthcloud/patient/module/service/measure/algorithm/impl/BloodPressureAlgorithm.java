/*
 * Blood pressure classifier that bypasses the base band matching: compute, findReference and
 * getReferences are stubs, and calculate instead maps the first two inputs to a level from 0 to 7.
 * That level then selects the dialog text and color and, through getStatusIndex, a coarser status.
 */
package com.belvalin.hs.healthcloud.patient.module.service.measure.algorithm.impl;

import android.widget.TextView;

import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.MeasureDialogEntity;
import com.belvalin.hs.healthcloud.patient.entity.MeasureReferenceEntity;

import java.util.List;

public class BloodPressureAlgorithm extends AbstractMeasureAlgorithm {
    private float systolic;
    private float diastolic;
    public int level;
    private float extraArg;

    public BloodPressureAlgorithm(TextView textView, float... args) {
        super(textView, args);
    }

    @Override
    public float compute(float... args) {
        return -1;

    }

    @Override
    protected MeasureReferenceEntity findReference(float result) {
        return null;
    }

    @Override
    public List<MeasureReferenceEntity> getReferences() {
        return null;
    }

    @Override
    public float calculate(float... arg) {



        // With fewer than two inputs, level keeps its previous value, 0 at first. The branches are
        // tested in order and the first match wins; input pairs that no branch covers leave level
        // unchanged. E.g. {100, 95} fails the first branch and matches the second, giving level 1.
        if (arg.length >= 2) {
            systolic = arg[0];
            diastolic = arg[1];
            if (diastolic >= 140 && systolic >= 60 && systolic < 90) {
                level = 0;
            }
            else if (diastolic >= 90 && diastolic < 140 && systolic >= 90) {
                level = 1;
            }
            else if (diastolic >= 140 && systolic >= 90) {
                level = 2;
            }
            else if (diastolic >= 90 && diastolic < 140 && systolic >= 60 && systolic < 90) {
                level = 3;
            }
            else if (diastolic >= 90 && diastolic < 140 && systolic < 60) {
                level = 4;
            }
            else if (diastolic < 90 && systolic >= 60 && systolic < 90) {
                level = 5;
            }
            else if (diastolic < 90 && systolic < 60) {
                level = 6;
            }
            else if (diastolic >= 140 && systolic < 60) {
                level = 7;
            }
        }
        // The returned value is the inherited result field, which nothing in this class assigns;
        // the classification is exposed through level.
        return result;
    }

    @Override
    public MeasureDialogEntity getDialogEntity() {
        MeasureDialogEntity dialogEntity = new MeasureDialogEntity();
        dialogEntity.content = getDialogContents()[level];
        dialogEntity.arg1 = extraArg;
        dialogEntity.measureValue = String.valueOf(systolic) + " " + String.valueOf(diastolic);
        // Level 0 gets color tc3; every other level gets tc5.
        dialogEntity.textColor = level == 0 ? R.color.tc3 : R.color.tc5;
        return dialogEntity;
    }


    @Override
    public String[] getDialogContents() {
        return getStringArray2(R.array.measure_bp_dialog_content);
    }

    /**
     * Collapses the level: 0, 1 and 2 give 0, level 3 gives 2, and levels 4 to 7 keep the default
     * 1.
     */
    public int getStatusIndex() {
        int type = 1;
        switch (this.level) {
            case 0:
            case 1:
            case 2:
                type = 0;
                break;
            case 3:
                type = 2;
                break;
        }
        return type;
    }
}
