/*
 * Supplies default sizes and margins for a MeasureGroupBuilder and applies them as LinearLayout
 * params to each child view. The constructor fills any unset margins and sizes into the builder,
 * so applyLayout can index them without null checks.
 */
package com.belvalin.hs.healthcloud.patient.module.service.measure.view;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.belvalin.hs.healthcloud.common.util.ScreenUtils;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.patient.BaseApp;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.module.service.measure.view.MeasureGroup.MeasureGroupBuilder;

public class MeasureLayoutHelper {

    private MeasureGroupBuilder builder;

    public MeasureLayoutHelper(MeasureGroupBuilder builder) {
        this.builder = builder;
        applyDefaults();
    }

    public static int[] defaultMeasureSize() {
        return new int[]{LinearLayout.LayoutParams.MATCH_PARENT, UiUtils.dpToPx(55)};
    }

    public static int[] uniformMargins(int value) {
        return marginsFor(value, 0, 1, 2, 3);
    }

    /**
     * A value of 0 is replaced by the XL dimension resource in pixels.
     */
    public static int[] marginsFor(int value, int... orientations) {
        return fillArray(
                orientations,
                value == 0 ? BaseApp.getInstance().getResources().getDimensionPixelOffset(R.dimen.XL) : value);
    }

    /**
     * Only the number of entries in input is used, not their values. The first input.length slots
     * get value and the rest stay 0, so more than four entries would overflow. uniformMargins
     * passes four, which fills every side.
     */
    private static int[] fillArray(int[] input, int value) {
        int[] ret = new int[4];
        for (int i = 0; i < input.length; i++) {
            ret[i] = value;
        }
        return ret;
    }

    public static int[] defaultPickerSize() {
        return new int[]{LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT};
    }

    public static int[] defaultMargins() {
        return uniformMargins(0);
    }

    public static RadioGroup.LayoutParams createRadioLayoutParams() {
        int body_margin = (int) BaseApp.getInstance().getResources().getDimension(R.dimen.L);
        int width = UiUtils.dpToPx(71);
        int height = UiUtils.dpToPx(31);
        RadioGroup.LayoutParams rp = new RadioGroup.LayoutParams(width,height);

        // Splits the width left after both body margins and four 71 dp buttons into nine parts.
        // E.g. width 1080, margin 30 and button 213 give (1080 - 60 - 852) / 9 = 18.
        int left = (ScreenUtils.getScreenWidth()-body_margin*2-width*4)/9;
        rp.gravity = Gravity.CENTER;
        rp.setMargins(left, body_margin, left, body_margin);
        return rp;
    }

    private void applyDefaults() {
        if (builder.margins == null) {
            builder.margins = defaultMargins();
        }
        if (builder.pickerSize == null) {
            builder.pickerSize = defaultPickerSize();
        }

        if (builder.measureSize == null) {
            builder.measureSize = defaultMeasureSize();
        }
    }

    public void applyLayout(View view, MeasureItemKind kind) {
        int[] size = builder.getSize(kind);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size[0], size[1]);
        // Margins are read in left, top, right, bottom order.
        lp.setMargins(builder.margins[0], builder.margins[1], builder.margins[2], builder.margins[3]);
        view.setLayoutParams(lp);
    }

    public enum MeasureItemKind {
        MEASURE, NUMBER_PICKER
    }
}
