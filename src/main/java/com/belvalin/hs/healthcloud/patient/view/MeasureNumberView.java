/*
 * Editable number with a unit label used as a measure's number input. Typing reports each parsable
 * in-range value through onValueChanging; the keyboard action or loss of focus clamps the text
 * into the range, rewrites it in the display format and reports it through onValueChange.
 * setCurrentVal rewrites the text under the updating flag so programmatic changes are not reported
 * back to the listener.
 */
package com.belvalin.hs.healthcloud.patient.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.patient.module.service.measure.input.NumberInputView;
import com.belvalin.hs.healthcloud.patient.module.service.measure.view.MeasureGroup;

/**
 * The big number of a measure input with its unit. The number can be typed: values inside the
 * range are reported while typing (onValueChanging) and, clamped to the range, when typing ends
 * (onValueChange).
 */
public class MeasureNumberView extends LinearLayout implements NumberInputView {

    private final EditText valueEdit;
    private final TextView unitText;
    private float minValue = 0;
    private float maxValue = 100;
    private MeasureGroup.InputType inputType = MeasureGroup.InputType.INT;
    private MeasureGroup.PickerValueListener listener;
    /**
     * True only while setCurrentVal replaces the text, so the watcher ignores that change.
     */
    private boolean updating;

    public MeasureNumberView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        valueEdit = new EditText(context);
        valueEdit.setBackgroundColor(Color.TRANSPARENT);
        valueEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
        valueEdit.setGravity(Gravity.CENTER);
        valueEdit.setSingleLine(true);
        valueEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        addView(valueEdit, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        unitText = new TextView(context);
        unitText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        unitText.setTextColor(Color.parseColor("#999999"));
        addView(unitText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Applies the default INT mode so the keyboard allows only digits until setInputType
        // changes it.
        setInputType(inputType);

        valueEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (updating || listener == null) {
                    return;
                }
                Float value = parse(s.toString());
                // Out-of-range text is not reported while typing: with range 30 to 200, typing
                // "1", "12", "120" reports only 120, because the first two are below 30.
                if (value != null && value >= minValue && value <= maxValue) {
                    listener.onValueChanging(value);
                }
            }
        });
        valueEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false lets the EditText's own handling of the action run after the
                // value is committed.
                commit();
                valueEdit.clearFocus();
                return false;
            }
        });
        valueEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    commit();
                }
            }
        });
    }

    /**
     * Returns null for empty or non-numeric text instead of throwing; surrounding spaces are
     * ignored.
     */
    private static Float parse(String text) {
        try {
            return Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Clamps the typed value into the range, shows it formatted and reports it.
     */
    private void commit() {
        Float value = parse(valueEdit.getText().toString());
        // Unparsable text, such as an emptied field, is left as typed and nothing is reported.
        if (value == null) {
            return;
        }
        // Example: range 30 to 200, typed 250 becomes 200, typed 12 becomes 30.
        float clamped = Math.max(minValue, Math.min(value, maxValue));
        setCurrentVal(clamped);
        if (listener != null) {
            listener.onValueChange(clamped);
        }
    }

    @Override
    public void setRange(float minValue, float maxValue) {
        // The shown value is not re-clamped here; the new range applies to the next typed or
        // committed value.
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public void setListener(MeasureGroup.PickerValueListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Colour resource of the number.
     */
    @Override
    public void setCurrentColor(int color) {
        // color is a resource id resolved through the context, not a colour value.
        valueEdit.setTextColor(ContextCompat.getColor(getContext(), color));
    }

    /**
     * Shows val (one decimal in FLOAT mode) without reporting it.
     */
    @Override
    public void setCurrentVal(float val) {
        updating = true;
        // Locale.US keeps a dot as decimal separator, which parse accepts; INT mode rounds, so
        // 72.6 shows as "73".
        valueEdit.setText(inputType == MeasureGroup.InputType.FLOAT
                ? String.format(java.util.Locale.US, "%.1f", val) : String.valueOf(Math.round(val)));
        // Puts the cursor after the new text so further typing appends.
        valueEdit.setSelection(valueEdit.getText().length());
        updating = false;
    }

    @Override
    public void setInputType(MeasureGroup.InputType type) {
        inputType = type;
        // Plain TYPE_CLASS_NUMBER accepts digits only; the decimal flag allows a point in FLOAT
        // mode.
        valueEdit.setInputType(type == MeasureGroup.InputType.FLOAT
                ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_NUMBER);
    }

    @Override
    public void setUnit(String unit) {
        unitText.setText(unit);
    }
}
