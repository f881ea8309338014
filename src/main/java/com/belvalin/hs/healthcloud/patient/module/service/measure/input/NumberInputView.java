/*
 * Declares a numeric input widget configured with range, unit, input type, colour and current
 * value, reporting picks through a PickerValueListener and exposing its View for layout.
 */
package com.belvalin.hs.healthcloud.patient.module.service.measure.input;

import android.view.View;

import com.belvalin.hs.healthcloud.patient.module.service.measure.view.MeasureGroup;

public interface NumberInputView {

    public void setRange(float minValue, float maxValue);

    public void setListener(MeasureGroup.PickerValueListener listener);

    public View getView();

    public void setCurrentColor(int color);

    public void setCurrentVal(float val);

    public void setInputType(MeasureGroup.InputType type);

    public void setUnit(String unit);
}
