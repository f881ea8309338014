/*
 * Shared base for calculators that turn raw inputs into a value, match it to a reference band and
 * show both in an optional TextView. The constructor drives the sequence: the initialize hook, the
 * number formats, getReferences to fill the references list, then calculate, which runs the
 * subclass compute and then findReference. getDialogEntity later reads the band and result stored
 * by that run, so it returns null when no band was matched.
 */
package com.belvalin.hs.healthcloud.patient.module.service.measure.algorithm.impl;

import android.text.Html;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.patient.BaseApp;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.MeasureDialogEntity;
import com.belvalin.hs.healthcloud.patient.entity.MeasureReferenceEntity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.algorithm.MeasureAlgorithm;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public abstract class AbstractMeasureAlgorithm implements MeasureAlgorithm {
    protected float result = -1;
    protected DecimalFormat oneDecimalFormat;
    protected DecimalFormat twoDecimalFormat;
    protected TextView textView;
    protected MeasureReferenceEntity matchedReference;
    protected List<MeasureReferenceEntity> references;

    public AbstractMeasureAlgorithm(TextView textView, float... args) {
        // Runs before the fields below are assigned, so an override cannot rely on textView or the
        // decimal formats.
        initialize();
        this.textView = textView;
        this.oneDecimalFormat = new DecimalFormat("###.0", new DecimalFormatSymbols(Locale.US));
        this.twoDecimalFormat = new DecimalFormat("###.00", new DecimalFormatSymbols(Locale.US));
        // Called for its side effect: subclasses assign the references field inside getReferences,
        // and findReference reads that field during calculate on the next line.
        getReferences();
        calculate(args);
    }


    protected MeasureReferenceEntity findReference(float result) {
        if (result < 0) {
            new IllegalArgumentException("check algorithm method argument");
        }
        if (references != null) {
            int size = references.size();
            for (int i = 0; i < size; i++) {
                MeasureReferenceEntity reference = references.get(i);
                // Bands are scanned in order, and a single-bound band matches when result is below
                // its bound; e.g. BMI 20.0 is not below 18.5 but is below 24.0, so index 1
                // matches. If nothing matches, the last band is used as the open-ended top band.
                if (reference.referenceValue.length == 1 && result < reference.referenceValue[0]) {
                    reference.index = i;
                    this.result = result;
                    matchedReference = reference;
                    return matchedReference;
                }
            }
            matchedReference = references.get(size - 1);
            matchedReference.index = size - 1;
            this.result = result;
            return matchedReference;
        }

        return null;
    }

    protected void initialize() {
    }


    protected String colorize(String value) {
        // Wraps the value in a font tag only when the matched band's text color is the tc5
        // resource; matchedReference must already be set.
        if (R.color.tc5 == matchedReference.getTextColor()) {
            value = "<font color='#ff8b8b'>" + value + "</font>";
        }
        return value;
    }

    protected String[] getStringArray2(int arrayId) {
        return BaseApp.getInstance().getResources().getStringArray(arrayId);
    }

    protected String getMeasureName(){
        return "BMI";
    }

    public float calculate(float... arg) {
        MeasureReferenceEntity entity = findReference(compute(arg));

        if (textView != null && entity != null) {
            // Produces the measure name, a colon, the value and the band label; Html.fromHtml
            // renders any font tags added by colorize.
            String content = String.format("%1$s:%2$s %3$s", getMeasureName(), colorize(String.valueOf(result)), colorize(entity.resultStr));
            textView.setText(Html.fromHtml(content));
        }

        return result;
    }

    @Override
    public MeasureDialogEntity getDialogEntity() {
        MeasureDialogEntity dialogEntity = null;
        if (matchedReference != null) {
            dialogEntity = new MeasureDialogEntity();
            // The band index selects the dialog string, so the dialog string array needs at least
            // as many entries as there are references.
            dialogEntity.content = getDialogContents()[matchedReference.index];
            dialogEntity.measureValue = String.valueOf(result);
            dialogEntity.textColor = matchedReference.getTextColor();
            dialogEntity.index = matchedReference.index;
        }
        return dialogEntity;
    }
}
