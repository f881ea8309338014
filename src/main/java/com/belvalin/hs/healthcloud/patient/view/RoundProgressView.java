/*
 * Draws a ring gauge sized by the smaller padded side of the view and centred in the padded area.
 * setProgress stores the target value and either jumps to it or animates shownProgress, the value
 * onDraw maps onto the arc. The mapping clamps the fraction to 0..1 over RingStyle's min..max.
 * Drawing goes inner disc, track, gradient progress arc with a round head dot, then the min and
 * max labels. RingStyle holds colour resource ids, with 0 meaning a built-in default, and is read
 * on every draw.
 */
package com.belvalin.hs.healthcloud.patient.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Matrix;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring gauge: a 270° track open at the bottom, filled from min to max with a progress arc that
 * shades from the start to the end colour, an inner disc, and the min and max values written at
 * the two ends of the opening.
 */
public class RoundProgressView extends View {

    /**
     * Canvas angles run clockwise from 3 o'clock, so 135° is lower left and a 270° sweep ends at
     * 45°, lower right, leaving a 90° gap at the bottom.
     */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint insidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint headPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    /**
     * Default style: range 0..100, no labels and fallback colours.
     */
    private RingStyle style = new RingStyle();
    /**
     * Target value as last set; getProgress returns it even while the animation is still running.
     */
    private int progress;
    /**
     * Value currently drawn; it moves towards progress during an animation.
     */
    private float shownProgress;
    private ValueAnimator animator;

    public RoundProgressView(Context context) {
        this(context, null);
    }

    public RoundProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setStyle(RingStyle style) {
        this.style = style;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Moves the ring to progress, animated over animMs (0 jumps there).
     */
    public void setProgress(int progress, long animMs) {
        this.progress = progress;
        if (animator != null) {
            // Cancelling stops the old listener from overwriting shownProgress, and the new
            // animation starts from wherever the old one had got to.
            animator.cancel();
        }
        if (animMs <= 0) {
            shownProgress = progress;
            invalidate();
            return;
        }
        // Animates between the float values, so going from 20 to 80 over 600 ms redraws the
        // passing values on each frame.
        animator = ValueAnimator.ofFloat(shownProgress, progress);
        animator.setDuration(animMs);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                shownProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private int color(int colorRes, int fallback) {
        // A resource id of 0 means unset and gives the fallback colour.
        return colorRes == 0 ? fallback : ContextCompat.getColor(getContext(), colorRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        // The stroke scales with the view: a 280 px square gives stroke 20 and arc radius 280 / 2
        // - 20 = 120, so the stroke's outer edge at 130 stays inside the bounds.
        float stroke = size / 14f;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = size / 2f - stroke;
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);

        insidePaint.setColor(color(style.insideColor, Color.TRANSPARENT));
        // The disc ends one stroke inside the arc's centre line, leaving a half-stroke gap to the
        // ring's inner edge.
        canvas.drawCircle(cx, cy, radius - stroke, insidePaint);

        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(color(style.backgroundColor, Color.LTGRAY));
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, trackPaint);

        // The range is at least 1, so min equal to max does not divide by zero.
        float range = Math.max(1, style.max - style.min);
        // With min 0, max 100 and shownProgress 40 the fraction is 0.4 and the arc sweeps 108°;
        // values outside the range pin to an empty or full arc.
        float fraction = Math.max(0f, Math.min(1f, (shownProgress - style.min) / range));
        // At fraction 0 neither the arc nor the head is drawn, so the round cap leaves no dot at
        // the start.
        if (fraction > 0f) {
            int startColor = color(style.startColor, Color.GREEN);
            int endColor = color(style.endColor, startColor);
            // A SweepGradient starts at 3 o'clock; colours run from start at 0 to end at 270 / 360
            // = 0.75 and stay at the end colour across the gap.
            SweepGradient gradient = new SweepGradient(cx, cy,
                    new int[]{startColor, endColor, endColor}, new float[]{0f, SWEEP_ANGLE / 360f, 1f});
            Matrix rotate = new Matrix();
            // Rotating the gradient by START_ANGLE puts its start at the arc's start, so the start
            // colour begins the track and the end colour reaches its far end.
            rotate.setRotate(START_ANGLE, cx, cy);
            gradient.setLocalMatrix(rotate);
            progressPaint.setShader(gradient);
            progressPaint.setStrokeWidth(stroke);
            canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE * fraction, false, progressPaint);

            // The head sits on the arc's centre line at its current end; fraction 0.4 gives 135 +
            // 108 = 243°, with y growing downwards as on the canvas.
            double headAngle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * fraction);
            // Without a progressColor the head takes the start colour.
            headPaint.setColor(color(style.progressColor, startColor));
            canvas.drawCircle(cx + (float) (radius * Math.cos(headAngle)), cy + (float) (radius * Math.sin(headAngle)),
                    stroke * 0.8f, headPaint);
        }

        if (style.textSize > 0) {
            textPaint.setTextSize(style.textSize);
            // Labels share the track's colour resource but fall back to grey rather than light
            // grey.
            textPaint.setColor(color(style.backgroundColor, Color.GRAY));
            // The baseline sits below the arc's ends: sin 135° ≈ 0.707, so radius 120, stroke 20
            // and textSize 30 put it at cy + 84.9 + 20 + 30.
            float textY = cy + radius * (float) Math.sin(Math.toRadians(START_ANGLE)) + stroke + style.textSize;
            // cos 135° is negative, so cx + offsetX is the left end, labelled min, and cx -
            // offsetX the right end, labelled max.
            float offsetX = radius * (float) Math.cos(Math.toRadians(START_ANGLE));
            canvas.drawText(String.valueOf(style.min), cx + offsetX, textY, textPaint);
            canvas.drawText(String.valueOf(style.max), cx - offsetX, textY, textPaint);
        }
    }

    /**
     * Look of the ring: colour resources, the value range and the size in px of the min/max text.
     */
    public static class RingStyle {
        /**
         * Colour fields hold resource ids, not colour values; 0 selects the default used in
         * onDraw.
         */
        int backgroundColor;
        int insideColor;
        int startColor;
        int endColor;
        int progressColor;
        int max = 100;
        int min;
        /**
         * 0 hides the min and max labels.
         */
        int textSize;

        /**
         * Each setter returns this so calls can be chained before setStyle.
         */
        public RingStyle setBackgroundColor(int colorRes) {
            backgroundColor = colorRes;
            return this;
        }

        public RingStyle setInsideColor(int colorRes) {
            insideColor = colorRes;
            return this;
        }

        public RingStyle setStartColor(int colorRes) {
            startColor = colorRes;
            return this;
        }

        public RingStyle setEndColor(int colorRes) {
            endColor = colorRes;
            return this;
        }

        public RingStyle setProgressColor(int colorRes) {
            progressColor = colorRes;
            return this;
        }

        public RingStyle setMax(int max) {
            this.max = max;
            return this;
        }

        public RingStyle setMin(int min) {
            this.min = min;
            return this;
        }

        public RingStyle setTextSize(int textSizePx) {
            textSize = textSizePx;
            return this;
        }
    }
}
