/*
 * Computes the waist-to-hip ratio from two circumference readings and grades it against a cutoff
 * that depends on the current user's gender. initialize loads the gender, and getReferences builds
 * a two-entry list from it. compute produces the ratio, and findReference matches it, storing it
 * in the inherited result and matchedReference fields. getDialogEntity then reads those fields for
 * the dialog's value.
 */
package com.belvalin.hs.healthcloud.patient.module.service.measure.algorithm.impl;

import android.text.TextUtils;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.util.LogUtils;
import com.belvalin.hs.healthcloud.patient.BaseApp;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.MeasureDialogEntity;
import com.belvalin.hs.healthcloud.patient.entity.MeasureReferenceEntity;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class WhrCalculator extends AbstractMeasureAlgorithm {

    /**
     * Gender code set in initialize; "1" selects the 0.9 cutoff in getReferences and is also the
     * fallback when the user has none.
     */
    private String gender;

    public WhrCalculator(TextView text, float... measureValue) {
        super(text, measureValue);
    }

    @Override
    public float compute(float... input) {
        // Stays -1 unless exactly two inputs, waist then hip, are given.
        float res = -1;
        if (input.length == 2) {
            float waistCircle = input[0];
            float hipCircle = input[1];
            twoDecimalFormat.setRoundingMode(RoundingMode.HALF_UP);
            // Rounds half-up to two places through the shared formatter, then parses back; for
            // example 81 / 95 = 0.8526 becomes 0.85.
            res = Float.parseFloat(twoDecimalFormat.format(waistCircle / hipCircle));
        }
        return res;
    }

    @Override
    protected MeasureReferenceEntity findReference(float value) {
        LogUtils.log("value : " + value);
        if (value < 0) new IllegalArgumentException("check algorithm method argument");
        if (references == null) return null;
        int count = references.size();
        MeasureReferenceEntity ref;
        // Takes the first entry with a single bound that the value does not exceed; with gender
        // "1", 0.88 stops at the 0.9 entry, index 0.
        for (int i = 0; i < count; i++) {
            ref = references.get(i);
            if (ref.referenceValue.length == 1) {
                if (value <= ref.referenceValue[0]) {
                    ref.index = i;
                    result = value;
                    matchedReference = ref;
                    return ref;
                }
            }
        }
        // No bound matched, so the last entry is used: 0.95 is above both 0.9 and -1, giving index
        // 1.
        matchedReference = references.get(count - 1);
        matchedReference.index = count - 1;
        result = value;
        return matchedReference;
    }

    @Override
    protected String colorize(String content) {
        return super.colorize(content);

    }

    @Override
    public List<MeasureReferenceEntity> getReferences() {
        // Rebuilt on every call, so the cutoff follows the gender set by the latest initialize.
        references = new ArrayList<MeasureReferenceEntity>();
        if (gender.equals("1")) {
            references.add(new MeasureReferenceEntity(true, "(正常)", new float[]{0.9f}));
        } else {
            references.add(new MeasureReferenceEntity(true, "(正常)", new float[]{0.8f}));
        }
        references.add(new MeasureReferenceEntity(false, "(中心性肥胖)", new float[]{-1}));

        return references;
    }

    @Override
    public MeasureDialogEntity getDialogEntity() {
        MeasureDialogEntity dialogEntity = super.getDialogEntity();
        if (dialogEntity != null) {
            // Replaces the dialog value with the last matched ratio, e.g. "0.85".
            dialogEntity.measureValue = String.valueOf(result);
        }
        return dialogEntity;
    }

    @Override
    public String[] getDialogContents() {
        return getStringArray2(R.array.measure_whr_dialog_content);
    }

    @Override
    protected void initialize() {
        String userGender = UserManager.getInstance().getCurrentUser().gender;
        if (!TextUtils.isEmpty(userGender)) {
            gender = userGender;
        } else {
            gender = "1";
        }
    }

    @Override
        protected String getMeasureName() {
            return BaseApp.getInstance().getString(R.string.WHR);
        }
}
