/*
 * Builds a picker view from a MeasureItemConfig and reports a chosen threshold through
 * ThresholdListener; implementers also handle view clicks.
 */
package com.belvalin.hs.healthcloud.patient.module.service.measure.algorithm;

import android.view.View;

import com.belvalin.hs.healthcloud.patient.entity.MeasureThresholdEntity;

public interface MeasurePickerView extends View.OnClickListener {

    View createView(MeasureItemConfig config);

    void setThresholdListener(ThresholdListener listener);

    interface ThresholdListener {
        void onThresholdSet(MeasureThresholdEntity thresholdEntity);
    }
}
