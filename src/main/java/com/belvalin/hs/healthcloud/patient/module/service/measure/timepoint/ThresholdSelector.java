/*
 * Builds a row of radio buttons, one per threshold from a MeasureItemConfig, and acts as their
 * shared click handler. createView tags each button with its MeasureThresholdEntity and gives it
 * an id built from the measure type and the threshold type. onClick resets every button in the
 * group to the off style, highlights the clicked one and passes its entity to the listener set
 * through setThresholdListener.
 */
package com.belvalin.hs.healthcloud.patient.module.service.measure.timepoint;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.MeasureThresholdEntity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.view.MeasureLayoutHelper;
import com.belvalin.hs.healthcloud.patient.module.service.measure.algorithm.MeasureItemConfig;
import com.belvalin.hs.healthcloud.patient.module.service.measure.algorithm.MeasurePickerView;
import com.belvalin.hs.healthcloud.patient.view.WrapRadioGroup;

public class ThresholdSelector implements MeasurePickerView {

    private Context context;
    /**
     * Notified with the tapped entity; while null, clicks still reset and recolour the text, but
     * no button gets the on background.
     */
    private MeasurePickerView.ThresholdListener listener;

    public ThresholdSelector(Context context) {
        this.context = context;
    }

    @Override
    public View createView(MeasureItemConfig configurable) {

        WrapRadioGroup timePointGroup = new WrapRadioGroup(context);
        timePointGroup.setId(R.id.measure_time_threshold_group);

        int count = configurable.getThresholds().size();
        for (MeasureThresholdEntity threshold : configurable.getThresholds()) {
            View button = createButton(threshold);
            // base id for time point buttons, shifted by the measure type
            int offset = R.id.bmgItem0 + configurable.getMeasureView().getValue();
            // The id is R.id.bmgItem0 plus the measure type's value plus the threshold type; for
            // example, a value of 2 and threshold type 3 give bmgItem0 + 5.
            int id = threshold.type + offset;
            button.setId(id);
            timePointGroup.addView(button);
        }
        return timePointGroup;
    }

    @Override
    public void setThresholdListener(MeasurePickerView.ThresholdListener listener) {
        this.listener = listener;
    }

    private View createButton(MeasureThresholdEntity threshold) {
        RadioButton button = new RadioButton(context);
        // The tag carries the entity so onClick can recover it without a lookup.
        button.setTag(threshold);
        button.setText(threshold.thresholdName);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(this);
        // A transparent button drawable hides the radio mark, leaving the text colour and
        // background as the only selection cue.
        button.setButtonDrawable(android.R.color.transparent);
        RadioGroup.LayoutParams layoutParams = MeasureLayoutHelper.createRadioLayoutParams();
        button.setLayoutParams(layoutParams);
        return button;
    }

    @Override
    public void onClick(View v) {

        // Unselects all siblings first so only the tapped button ends up highlighted.
        View parent = (View) v.getParent();
        if (parent instanceof RadioGroup) {
            RadioGroup group = (RadioGroup) parent;

            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                if (v instanceof RadioButton) {
                    RadioButton button = (RadioButton) group.getChildAt(i);
                    button.setTextColor(ContextCompat.getColor(context, R.color.tc3));
                    button.setBackgroundResource(R.drawable.time_threshold_off);
                }
            }
        }

        if (v instanceof RadioButton) {
            RadioButton button = (RadioButton) v;
            button.setTextColor(ContextCompat.getColor(context, R.color.tc5));
            MeasureThresholdEntity entity = (MeasureThresholdEntity)button.getTag();

            if (listener != null) {
                listener.onThresholdSet(entity);
                button.setBackgroundResource(R.drawable.time_threshold_on);
            }
        }
    }
}
