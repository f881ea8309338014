/*
 * Image view whose height is its width divided by ratio unless the parent fixes the height
 * exactly; a ratio under 0.1 in magnitude keeps the normal measurement.
 */
package com.belvalin.hs.healthcloud.patient.view;

import android.content.Context;
import android.widget.ImageView;

public class RatioImageView extends ImageView {
    private float ratio = 2f;

    public RatioImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY
                && !(Math.abs(ratio) < 0.1f)) {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            // With the default ratio 2, a width of 300 gives a height of 150.
            setMeasuredDimension(widthSize, (int) (widthSize / ratio));
        }
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }
}
