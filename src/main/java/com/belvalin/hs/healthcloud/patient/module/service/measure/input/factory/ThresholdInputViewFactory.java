/*
 * Creates a ThresholdInputView for a Context and a MeasureGroup.InputType, so the type can choose
 * which widget implementation is built.
 */
package com.belvalin.hs.healthcloud.patient.module.service.measure.input.factory;

import android.content.Context;

import com.belvalin.hs.healthcloud.patient.module.service.measure.view.MeasureGroup;
import com.belvalin.hs.healthcloud.patient.module.service.measure.input.ThresholdInputView;

public interface ThresholdInputViewFactory {
    public ThresholdInputView create(Context context, MeasureGroup.InputType type);
}
