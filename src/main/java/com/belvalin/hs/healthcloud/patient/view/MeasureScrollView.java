/*
 * Draws a horizontal ruler that moves under a fixed centre mark and turns drags and flings into a
 * value on a grid of 1 or 0.1. Every change of the value (setValue, setRange, drag steps, fling
 * positions in computeScroll) goes through updateValue, which clamps, snaps, redraws and reports
 * real changes to the scroll listener. onDraw places ticks and threshold bands relative to the
 * current value.
 */
package com.belvalin.hs.healthcloud.patient.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import com.belvalin.hs.healthcloud.patient.entity.MeasureThresholdEntity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.input.ThresholdInputView;
import com.belvalin.hs.healthcloud.patient.module.service.measure.view.MeasureGroup;

/**
 * Horizontal ruler for entering a measured value: it is dragged under a fixed centre mark, in
 * steps of 1 (INT) or 0.1 (FLOAT). A coloured band under the ticks shows the threshold ranges
 * (low, normal, high). Every change of the value is reported to the scroll listener.
 */
public class MeasureScrollView extends View implements ThresholdInputView {

    private static final int LOW_COLOR = Color.parseColor("#5AB0F0");
    private static final int NORMAL_COLOR = Color.parseColor("#4CD964");
    private static final int HIGH_COLOR = Color.parseColor("#F5535A");

    /**
     * Value distance between neighbouring ticks: 0.1 in FLOAT mode, otherwise 1.
     */
    private final float step;
    /**
     * Pixel distance between neighbouring ticks; dragging by this much changes the value by one
     * step.
     */
    private final float stepWidth;
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bandPaint = new Paint();
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private VelocityTracker velocityTracker;

    private float min = 0;
    private float max = 100;
    private float value;
    /**
     * x of the drag position already turned into steps; the unconsumed remainder carries into the
     * next move.
     */
    private float lastX;
    private MeasureThresholdEntity threshold;
    private MeasureGroup.ScrollListener listener;

    public MeasureScrollView(Context context, MeasureGroup.InputType inputType) {
        super(context);
        step = inputType == MeasureGroup.InputType.FLOAT ? 0.1f : 1f;
        stepWidth = dp(8);
        scroller = new Scroller(context);
        tickPaint.setColor(Color.parseColor("#BBBBBB"));
        tickPaint.setStrokeWidth(dp(1));
        markPaint.setColor(Color.parseColor("#1E9CF0"));
        markPaint.setStrokeWidth(dp(2));
        textPaint.setColor(Color.parseColor("#999999"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Moves the ruler to value and reports it.
     */
    @Override
    public void setValue(float value) {
        // Stops a running fling so computeScroll does not overwrite the new value.
        scroller.forceFinished(true);
        updateValue(value);
    }

    @Override
    public void setRange(float min, float max) {
        this.min = min;
        this.max = max;
        // Re-clamps the current value into the new range, reporting it if it moves.
        updateValue(value);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setDefault(float defaultValue) {
        setValue(defaultValue);
    }

    @Override
    public void setScrollListening(MeasureGroup.ScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public void setThreshold(MeasureThresholdEntity threshold) {
        this.threshold = threshold;
        invalidate();
    }

    /**
     * Snaps v to the step grid inside the range; reports it when it differs from the shown value.
     */
    private void updateValue(float v) {
        float clamped = Math.max(min, Math.min(v, max));
        float snapped = Math.round(clamped / step) * step;
        // Rounding to one decimal removes error left by multiplying by 0.1, so the same tick
        // always yields the same float and the equality check below holds.
        snapped = Math.round(snapped * 10f) / 10f;
        // Exact comparison: the listener hears only real changes, so repeated updates to one tick
        // stay silent.
        boolean changed = snapped != value;
        value = snapped;
        invalidate();
        if (changed && listener != null) {
            listener.onScroll(value);
        }
    }

    private float xOf(float v, float centerX) {
        // Example: value 70, step 1, stepWidth 16 px, centre 200: v = 75 lies at 200 + 5 × 16 =
        // 280.
        return centerX + (v - value) / step * stepWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        float centerX = width / 2f;
        float bandHeight = dp(4);
        float baseY = height - bandHeight;

        drawBands(canvas, centerX, baseY, bandHeight);

        // Step indexes that fit across the view, centerX / stepWidth steps each side: width 400,
        // stepWidth 16, value 70, step 1 give 57 to 83.
        int firstStep = (int) Math.floor((value - centerX / stepWidth * step) / step);
        int lastStep = (int) Math.ceil((value + centerX / stepWidth * step) / step);
        for (int i = firstStep; i <= lastStep; i++) {
            float v = i * step;
            // Half a step of slack keeps the ticks at min and max despite float error.
            if (v < min - step / 2f || v > max + step / 2f) {
                continue;
            }
            float x = xOf(v, centerX);
            // Counted in step indexes, so in FLOAT mode the long labelled ticks fall on whole
            // numbers and middle ones on halves.
            boolean major = i % 10 == 0;
            boolean middle = i % 5 == 0;
            float tick = major ? height * 0.45f : middle ? height * 0.3f : height * 0.2f;
            canvas.drawLine(x, baseY - tick, x, baseY, tickPaint);
            if (major) {
                // FLOAT labels are rounded to one decimal, such as "36.0"; INT labels are whole
                // numbers.
                String label = step < 1f ? String.valueOf(Math.round(v * 10f) / 10f) : String.valueOf(Math.round(v));
                canvas.drawText(label, x, baseY - height * 0.5f - dp(2), textPaint);
            }
        }
        canvas.drawLine(centerX, 0, centerX, baseY, markPaint);
    }

    /**
     * Low / normal / high bands from the two-way ranges ({low range, high range}: [0][1] is the
     * low bound, [1][0] the high bound), or normal / high split at each one-way threshold.
     */
    private void drawBands(Canvas canvas, float centerX, float baseY, float bandHeight) {
        if (threshold == null) {
            return;
        }
        // Bands run from min to max in value terms and so scroll with the ticks.
        float left = xOf(min, centerX);
        float right = xOf(max, centerX);
        if (threshold.twoWay != null && threshold.twoWay.length >= 2
                && threshold.twoWay[0] != null && threshold.twoWay[1] != null) {
            float low = xOf(threshold.twoWay[0][1], centerX);
            float high = xOf(threshold.twoWay[1][0], centerX);
            bandPaint.setColor(LOW_COLOR);
            canvas.drawRect(left, baseY, low, baseY + bandHeight, bandPaint);
            bandPaint.setColor(NORMAL_COLOR);
            canvas.drawRect(low, baseY, high, baseY + bandHeight, bandPaint);
            bandPaint.setColor(HIGH_COLOR);
            canvas.drawRect(high, baseY, right, baseY + bandHeight, bandPaint);
        } else if (threshold.oneWay != null) {
            float start = left;
            bandPaint.setColor(NORMAL_COLOR);
            // The first segment, from min to the first bound, is normal and every segment after a
            // bound is high: one bound 140 gives normal up to 140 and high above. No bounds leave
            // the whole band normal.
            for (float bound : threshold.oneWay) {
                float x = xOf(bound, centerX);
                canvas.drawRect(start, baseY, x, baseY + bandHeight, bandPaint);
                start = x;
                bandPaint.setColor(HIGH_COLOR);
            }
            canvas.drawRect(start, baseY, right, baseY + bandHeight, bandPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastX = event.getX();
                // Keeps a scrolling parent from taking over the horizontal drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastX;
                // Only whole steps are applied; the cast truncates toward zero, so both directions
                // work. Example: stepWidth 16 and dx 40 give 2 steps, lastX moves 32 and 8 px
                // carry over.
                int steps = (int) (dx / stepWidth);
                if (steps != 0) {
                    lastX += steps * stepWidth;
                    // A drag to the right moves the ruler right, bringing lower values under the
                    // mark.
                    updateValue(value - steps * step);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getXVelocity();
                // Recycled and cleared so the next ACTION_DOWN obtains a fresh tracker.
                velocityTracker.recycle();
                velocityTracker = null;
                int position = Math.round(value / step);
                // Flings in pixels where a value sits at its step index times stepWidth; velocity
                // is negated because a rightward swipe lowers the value, and the bounds are min
                // and max in the same units.
                scroller.fling(position * (int) stepWidth, 0, -velocity, 0,
                        Math.round(min / step) * (int) stepWidth, Math.round(max / step) * (int) stepWidth, 0, 0);
                invalidate();
                return true;
            default:
                return true;
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Turns the fling's pixel position back into a step index: with stepWidth 16, x 1130
            // gives step 70, so value 70 in INT mode.
            updateValue(scroller.getCurrX() / (int) stepWidth * step);
            // Keeps requesting frames until the scroller reports it has finished.
            invalidate();
        }
    }
}
