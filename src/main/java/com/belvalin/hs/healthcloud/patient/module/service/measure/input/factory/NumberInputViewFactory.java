/*
 * Creates a NumberInputView for a given Android Context, so callers can swap the widget
 * implementation.
 */
package com.belvalin.hs.healthcloud.patient.module.service.measure.input.factory;

import android.content.Context;

import com.belvalin.hs.healthcloud.patient.module.service.measure.input.NumberInputView;

public interface NumberInputViewFactory {
    public NumberInputView create(Context context);
}
