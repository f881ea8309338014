/*
 * Declares a scrollable input widget tied to a MeasureThresholdEntity; callers set its range,
 * default and current value, attach a ScrollListener for scrolling, and take its View for layout.
 */
package com.belvalin.hs.healthcloud.patient.module.service.measure.input;

import android.view.View;

import com.belvalin.hs.healthcloud.patient.entity.MeasureThresholdEntity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.view.MeasureGroup;

public interface ThresholdInputView {

    public void setValue(float value);

    public void setRange(float min, float max);

    public View getView();

    public void setDefault(float defaultValue);

    public void setScrollListening(MeasureGroup.ScrollListener listener);

    public void setThreshold(MeasureThresholdEntity threshold);

}
