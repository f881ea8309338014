/*
 * Assembles a measurement input block from a builder: a titled layout holding an optional number
 * picker above a threshold scroll view. The constructor inflates the layout, creates the picker
 * (added to the layout only when showPicker is set), then creates the scroll view. Unless the
 * builder supplies its own listeners, the two views are cross-wired: scrolling updates and
 * recolors the picker, and picker changes move the scroll view. MeasureLayoutHelper fills default
 * sizes and margins into the builder and applies them to each child.
 */
package com.belvalin.hs.healthcloud.patient.module.service.measure.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.MeasureThresholdEntity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.view.MeasureLayoutHelper.MeasureItemKind;
import com.belvalin.hs.healthcloud.patient.module.service.measure.input.NumberInputView;
import com.belvalin.hs.healthcloud.patient.module.service.measure.input.ThresholdInputView;
import com.belvalin.hs.healthcloud.patient.module.service.measure.input.factory.NumberInputViewFactory;
import com.belvalin.hs.healthcloud.patient.module.service.measure.input.factory.ThresholdInputViewFactory;
import com.belvalin.hs.healthcloud.patient.module.service.measure.view.factory.DefaultPickerFactory;
import com.belvalin.hs.healthcloud.patient.module.service.measure.view.factory.DefaultScrollViewFactory;

public class MeasureGroup {

    /**
     * Passed to both views; any value other than FLOAT also makes setRanges shift the high range
     * up by 0.1.
     */
    public enum InputType {
        INT, FLOAT
    }

    private MeasureGroupBuilder builder;
    private MeasureLayoutHelper layoutHelper;

    private View rootView;
    private TextView titleView;
    private LinearLayout contentLayout;

    private NumberInputView pickerView;
    private ThresholdInputView scrollView;

    /**
     * Order matters: initViews must run before bindTitle and addView, and the layout helper must
     * exist before the create methods apply layout params. The picker is created before the scroll
     * view, so the default scroll listener has a picker to update.
     */
    public MeasureGroup(MeasureGroupBuilder builder) {
        this.builder = builder;
        initViews();
        bindTitle();
        layoutHelper = new MeasureLayoutHelper(this.builder);
        if (this.builder.showPicker) {
            contentLayout.addView(createPickerView());
        } else {
            // Without showPicker the picker is still built, but it is left unconfigured and
            // detached so that the scroll listener and setPickerColor have a target.
            pickerView = this.builder.createPickerView();
        }
        contentLayout.addView(createScrollView());
    }

    /**
     * The title shows only alongside the picker; an empty title keeps the layout's own text.
     */
    private void bindTitle() {
        if (builder.showPicker) {
            String title = builder.getTitle();
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        // Inflated with no parent, so the caller attaches getRootView to its own container.
        rootView = LayoutInflater.from(builder.context)
                .inflate(R.layout.measure_group, null);
        titleView = (TextView) rootView.findViewById(R.id.measure_proName);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.measure_content_view);
    }

    private View createScrollView() {
        scrollView = builder.createScrollView();
        View view = scrollView.getView();
        // Range, default value and threshold are posted to the view's queue and run after this
        // constructor returns. When both are set, thresholds take priority over ranges.
        view.post(new Runnable() {
            @Override
            public void run() {
                scrollView.setRange(builder.rangeMin, builder.rangeMax);
                scrollView.setDefault(builder.defaultValue);
                if (builder.thresholds != null) {
                    scrollView.setThreshold(new MeasureThresholdEntity(builder.thresholds));
                } else if (builder.ranges != null) {
                    scrollView.setThreshold(new MeasureThresholdEntity(builder.ranges));
                }
            }
        });
        if (builder.scrollListener != null) {
            scrollView.setScrollListening(builder.scrollListener);
        } else {
            scrollView.setScrollListening(new ScrollListener() {
                @Override
                public void onScroll(float value) {
                    pickerView.setCurrentVal(value);
                    // The value is colored stc11 when it is below ranges[0][1] or above the high
                    // bound ranges[1][0]; this high bound is exclusive for the blood sugar title
                    // and inclusive otherwise. E.g. with a low of 60 and a shifted high of 90.1,
                    // 90 gives stc5 and 91 gives stc11. The title must be non-null when ranges are
                    // set.
                    if(builder.ranges != null){
                        Boolean aboveHigh = builder.getTitle().equals(builder.context.getString(R.string.measure_bs)) ?
                                value > builder.ranges[1][0]:value >= builder.ranges[1][0];
                        if((value < builder.ranges[0][1]) || aboveHigh) {
                            pickerView.setCurrentColor(R.color.stc11);
                        } else {
                            pickerView.setCurrentColor(R.color.stc5);
                        }
                    }
                    // The external valueListener is notified only on this default path; a custom
                    // scrollListener replaces it.
                    if (builder.valueListener != null) {
                        builder.valueListener.onValueChanged(value);
                    }
                }
            });
        }
        layoutHelper.applyLayout(view, MeasureItemKind.MEASURE);
        return view;
    }


    /**
     * The default listener copies both settled and in-progress picker changes into the scroll
     * view. scrollView is still null while the constructor runs this method, hence the null
     * checks.
     */
    private View createPickerView() {
        pickerView = builder.createPickerView();
        pickerView.setInputType(builder.inputType);
        pickerView.setUnit(builder.unit);
        pickerView.setRange(builder.rangeMin, builder.rangeMax);
        if (builder.pickerListener != null) {
            pickerView.setListener(builder.pickerListener);
        } else {
            pickerView.setListener(new PickerValueListener() {
                @Override
                public void onValueChange(float value) {
                    if (scrollView != null) {
                        scrollView.setValue(value);
                    }
                }

                @Override
                public void onValueChanging(float value) {
                    if (scrollView != null) {
                        scrollView.setValue(value);
                    }
                }
            });
        }
        View view = pickerView.getView();
        layoutHelper.applyLayout(view, MeasureItemKind.NUMBER_PICKER);
        return view;
    }


    /**
     * Holds the configuration that the MeasureGroup constructor reads. margins and the size arrays
     * are package-visible so that MeasureLayoutHelper can fill in defaults. The defaults are a
     * range of 0 to 100, unit mmHg, INT input and a visible picker.
     */
    public static class MeasureGroupBuilder {
        private Context context;
        int[] margins;
        int[] measureSize;
        int[] pickerSize;

        private float defaultValue;
        private String title;
        private float rangeMin = 0;
        private float rangeMax = 100;
        private float[] thresholds;
        private float[][] ranges;
        private String unit = "mmHg";
        private boolean enabled;
        private InputType inputType = InputType.INT;
        private ThresholdInputViewFactory scrollFactory;
        private NumberInputViewFactory pickerFactory;
        private boolean showPicker = true;
        private ValueListener valueListener;
        private ScrollListener scrollListener;
        private PickerValueListener pickerListener;


        public MeasureGroupBuilder(Context context) {
            this.context = context;
        }

        private ThresholdInputView createScrollView() {
            // Uses the default factory when the factory field is unset.
            return scrollFactory != null ? scrollFactory.create(context, inputType) : new DefaultScrollViewFactory().create(context, inputType);
        }

        private NumberInputView createPickerView() {
            return pickerFactory != null ? pickerFactory.create(context) : new DefaultPickerFactory().create(context);
        }

        public MeasureGroupBuilder setDefaultValue(float defaultValue) {
            this.defaultValue = defaultValue;
            return this;
        }

        public MeasureGroupBuilder setRange(float min, float max) {
            this.rangeMin = min;
            this.rangeMax = max;
            return this;
        }

        public MeasureGroupBuilder setInputType(InputType inputType) {
            this.inputType = inputType;
            return this;
        }

        public MeasureGroupBuilder setValueListener(ValueListener valueListener) {
            this.valueListener = valueListener;
            return this;
        }

        public MeasureGroupBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public MeasureGroupBuilder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        /**
         * Expects ranges[0] as the low band and ranges[1] as the high band, each read at index 0
         * and 1. For non-FLOAT input, both high values get +0.1 (e.g. {90, 140} becomes {90.1,
         * 140.1}), so setInputType must be called first to count. The caller's array is changed in
         * place, and errors are only logged.
         */
        public MeasureGroupBuilder setRanges(float[][] ranges) {
            this.ranges = ranges;
            try{
                try{
                    // For non-float input the upper range bounds are shifted up by 0.1
                    if(ranges[1] != null && inputType != InputType.FLOAT) {
                        ranges[1][0] = ranges[1][0] + 0.1f;
                        ranges[1][1] = ranges[1][1] + 0.1f;
                    }
                } catch (Exception e) {
                    Log.e("Exception", e.getMessage());
                }
            }finally {
                return this;
            }
        }

        public String getTitle() {
            return title;
        }

        /**
         * The MEASURE kind gets measureSize; every other kind gets pickerSize.
         */
        int[] getSize(MeasureItemKind kind) {
            return (kind == MeasureItemKind.MEASURE ? measureSize : pickerSize);
        }

        public float getDefaultValue() {
            return defaultValue;
        }

        public MeasureGroupBuilder setUnit(String unit) {
            this.unit = unit;
            return this;
        }

        public boolean isEnabled() {
            return enabled;
        }

        /**
         * Views are inflated right away, so every setter must be called before build.
         */
        public MeasureGroup build() {
            return new MeasureGroup(this);
        }
    }

    public interface ScrollListener {
        void onScroll(float value);
    }

    public interface PickerValueListener {
        void onValueChange(float value);

        void onValueChanging(float value);
    }

    public interface ValueListener {
        void onValueChanged(float value);
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Works even when the picker is hidden, because the constructor always creates it.
     */
    public void setPickerColor(int color){
        pickerView.setCurrentColor(color);
    }

    public ThresholdInputView getScrollView() {
        return scrollView;
    }
}
