/*
 * BMI calculator: compute turns a height in centimetres and a weight into a BMI rounded to one
 * decimal, and the base class matches it against four bands.
 */
package com.belvalin.hs.healthcloud.patient.module.service.measure.algorithm.impl;

import android.widget.TextView;

import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.MeasureDialogEntity;
import com.belvalin.hs.healthcloud.patient.entity.MeasureReferenceEntity;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class BmiAlgorithm extends AbstractMeasureAlgorithm {

    @Override
    protected String colorize(String value) {
        return super.colorize(value);
    }

    public BmiAlgorithm(TextView textView, float... args) {
        super(textView, args);
    }

    @Override
    public float compute(float... args) {
        // Needs exactly two inputs, height then weight, and returns -1 otherwise. E.g. 170 and 65
        // give 65 / (28900 / 10000) = 22.49, which rounds half-up to 22.5.
        if (args.length == 2) {
            float height = args[0];
            float weight = args[1];
            oneDecimalFormat.setRoundingMode(RoundingMode.HALF_UP);
            // Dividing the squared height by 10000 converts centimetres squared to metres squared.
            // The US symbols keep a dot as the decimal separator, so parseFloat can read the
            // string back.
            String bmi = oneDecimalFormat.format(weight / (height * height / 10000));
            result = Float.parseFloat(bmi);
            return result;
        }
        return -1;
    }

    @Override
    public List<MeasureReferenceEntity> getReferences() {
        this.references = new ArrayList<MeasureReferenceEntity>();
        // Upper bounds are 18.5 for index 0, 24.0 for index 1 and 28.0 for index 2; anything
        // higher falls through to the last band.
        references.add(new MeasureReferenceEntity(false, "(偏瘦)", new float[]{18.5f}));
        references.add(new MeasureReferenceEntity(true, "(正常)", new float[]{24.0f}));
        references.add(new MeasureReferenceEntity(false, "(偏胖)", new float[]{28.0f}));
        references.add(new MeasureReferenceEntity(false, "(肥胖)", new float[]{-1f}));
        return references;
    }

    @Override
    public MeasureDialogEntity getDialogEntity() {
        return super.getDialogEntity();
    }

    @Override
    public String[] getDialogContents() {
        return getStringArray2(R.array.measure_bmi_dialog_content);
    }
}
