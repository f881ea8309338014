/*
 * Default scroll view factory that MeasureGroupBuilder falls back on when no scroll factory is
 * set. Each call returns a new MeasureScrollView built from the context and the builder's input
 * type, INT or FLOAT.
 */
package com.belvalin.hs.healthcloud.patient.module.service.measure.view.factory;

import android.content.Context;

import com.belvalin.hs.healthcloud.patient.module.service.measure.input.ThresholdInputView;
import com.belvalin.hs.healthcloud.patient.module.service.measure.input.factory.ThresholdInputViewFactory;
import com.belvalin.hs.healthcloud.patient.module.service.measure.view.MeasureGroup;
import com.belvalin.hs.healthcloud.patient.view.MeasureScrollView;

public class DefaultScrollViewFactory implements ThresholdInputViewFactory {

    @Override
    public ThresholdInputView create(Context context, MeasureGroup.InputType inputType) {
        return new MeasureScrollView(context, inputType);
    }
}
