/*
 * Default picker factory that MeasureGroupBuilder falls back on when no picker factory is set;
 * each call returns a new MeasureNumberView for the given context.
 */
package com.belvalin.hs.healthcloud.patient.module.service.measure.view.factory;

import android.content.Context;

import com.belvalin.hs.healthcloud.patient.module.service.measure.input.NumberInputView;
import com.belvalin.hs.healthcloud.patient.module.service.measure.input.factory.NumberInputViewFactory;
import com.belvalin.hs.healthcloud.patient.view.MeasureNumberView;

public class DefaultPickerFactory implements NumberInputViewFactory {

    @Override
    public NumberInputView create(Context context) {
        return new MeasureNumberView(context);
    }
}
