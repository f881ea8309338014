/*
 * Draws a custom radio indicator: a ring made of two arcs that start at 202 degrees, a filled
 * inner disc when checked, and a check-mark path whose drawn length follows the progress field.
 * onLayout derives all geometry from the view width and the stroke width, so drawing before the
 * first layout uses zeros. setChecked goes through setCheckedAnimated. That method either starts
 * ValueAnimators, which update progress, sweepAngle, alpha and checkAngle and call invalidate on
 * each frame, or sets their end values at once. The checked state lives in this class's own field,
 * and isChecked is overridden to return it.
 */
package com.belvalin.hs.healthcloud.patient.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RadioButton;

import com.belvalin.hs.healthcloud.patient.R;

public class AnimRadioButton extends RadioButton {
    private int viewSize;
    private int radius;
    private float originX;
    private float originY;

    private float midX;
    private float endX;
    private float pathLength;
    private final String tag = "AnimCheckBox";
    private OnCheckedChangeListener checkedListener;

    private boolean checked;
    /**
     * Distance along the check-mark path that is drawn; 0 makes drawCheckMark skip the mark
     * entirely, and the full value equals the span that animateCheck and onLayout compute.
     */
    private float progress; // [0, midX + pathLength - originX]

    /**
     * Degrees of the unchecked ring arc; drawToggle pairs it with an arc of sweepAngle - 360 in
     * the opposite direction, so the two arcs always meet at the same end point.
     */
    private float sweepAngle;
    private float startOffset;
    /**
     * Both sines are used only in onLayout, to place the start of the check mark relative to the
     * circle's radius.
     */
    private final double sin27 = Math.sin(Math.toRadians(27));
    private final double sin63 = Math.sin(Math.toRadians(63));
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // circle background region
    private RectF outerRect = new RectF();
    /**
     * Alpha of the filled inner disc, animated from 0 to 255 on check and from 255 to 0 on
     * uncheck.
     */
    private int alpha = 255;

    /**
     * Degrees left undrawn on the checked ring: the arc sweeps checkAngle - 360, so 360 draws
     * nothing and 0 draws the full ring.
     */
    private int checkAngle; // 打勾动画


    private RectF innerRect = new RectF();

    // check-mark path
    private Path checkPath = new Path();
    private int strokeWidth = 1;

    /**
     * Duration in milliseconds of the main check and uncheck animators; the ring animator in
     * animateCheck uses a separate 350 ms.
     */
    private final int animDuration = 500;

    private int strokeColor = Color.BLUE;
    private int circleColor = Color.WHITE;

    private final int defaultSize = 40;

    public AnimRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttributes(attrs);
    }

    public AnimRadioButton(Context context) {
        this(context, null);
    }

    /**
     * Density is truncated to an int before multiplying, so density 2.75 with dp 1 gives 2 px, and
     * density 1.5 gives 1 px per dp.
     */
    private int dpToPx(int dp) {
        return ((int) getContext().getResources().getDisplayMetrics().density) * dp;
    }

    private void applyCirclePaint() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(circleColor);
    }

    /**
     * Unchecked draws two arcs, both in circleColor, that together cover the whole circle; checked
     * draws the growing ring from checkAngle and then fills innerRect at the animated alpha.
     */
    private void drawToggle(Canvas canvas) {
        if (!isChecked()) {
            applyRingPaint();

            canvas.drawArc(outerRect, 202, sweepAngle, false, paint);

            applyRingStrokePaint();

            canvas.drawArc(outerRect, 202, sweepAngle - 360, false, paint);
        } else {
            applyCirclePaint();

            canvas.drawArc(outerRect, 202, checkAngle - 360, false, paint);

            applyFillPaint();

            canvas.drawArc(innerRect, 0, 360, false, paint);
        }
    }

    /**
     * After this method strokeWidth always holds pixels:
     * the default of 1 is treated as dp and converted on both branches.
     */
    private void initAttributes(AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.AnimRadioButton);
            // getDimension already returns pixels, so only the fallback value needs the dp
            // conversion.
            strokeWidth = (int) typedArray.getDimension(
                    R.styleable.AnimRadioButton_ringStrokeWidth,
                    dpToPx(strokeWidth)
            );
            strokeColor = typedArray.getColor(
                    R.styleable.AnimRadioButton_ringStrokeColor,
                    Color.parseColor("#ffffff"));
            circleColor = typedArray.getColor(
                    R.styleable.AnimRadioButton_ringCircleColor,
                    getResources().getColor(R.color.bc6));
            typedArray.recycle();
        } else {
            strokeWidth = dpToPx(strokeWidth);
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(strokeColor);

        // Setting any click listener marks the view as clickable.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void applyStrokePaint() {
        paint.setAlpha(255);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(strokeColor);
    }

    /**
     * The mark has three phases: a first leg going down and right at 45 degrees, then a second leg
     * rising up and right from the corner, then an overshoot phase where both ends slide forward
     * by the same amount.
     */
    private void drawCheckMark(Canvas canvas) {
        if (progress != 0f) {
            applyStrokePaint();

            checkPath.reset();

            // The first leg spans viewSize*2/3 - startOffset - originX in x, using integer
            // division; for example, viewSize 60 gives 40 - startOffset - originX. Because it is a
            // 45-degree leg, x and y both grow by progress.
            if (progress <= viewSize * 2 / 3 - startOffset - originX) {
                checkPath.moveTo(originX, originX + startOffset);
                checkPath.lineTo(originX + progress, originX + startOffset + progress);
            } else if (progress <= pathLength) {
                checkPath.moveTo(originX, originX + startOffset);
                checkPath.lineTo(viewSize * 2 / 3 - startOffset, viewSize * 2 / 3);
                // The rising leg climbs at 45 degrees: its y drops by however far progress has
                // gone past the first leg's length.
                checkPath.lineTo(progress + originX, viewSize * 2 / 3 - (progress - (viewSize * 2 / 3 - startOffset - originX)));
            } else {
                // x is how far progress has gone past pathLength; the tail moves x along the first
                // leg while the head extends by x.
                float x = progress - pathLength;
                checkPath.moveTo(originX + x, originX + startOffset + x);
                checkPath.lineTo(viewSize * 2 / 3 - startOffset, viewSize * 2 / 3);
                checkPath.lineTo(pathLength + originX + x, viewSize * 2 / 3 - (x + (pathLength - (viewSize * 2 / 3 - startOffset - originX))));
            }

            canvas.drawPath(checkPath, paint);
        }
    }

    private void applyRingPaint() {
        paint.setAlpha(255);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(circleColor);
    }

    private void applyRingStrokePaint() {
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(circleColor);
        paint.setAlpha(255);
    }

    private void applyFillPaint() {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(circleColor);
        paint.setAlpha(alpha);
    }

    /**
     * span is the full progress range, and ratio is pathLength's share of it. sweep = 360/ratio
     * makes the ring angle run from 360 at fraction 0 down to 0 at fraction ratio. For example,
     * pathLength 30 and midX - originX 10 give span 40, ratio 0.75 and sweep 480; at fraction 0.5
     * the angle is (int)(480*0.25) = 120.
     */
    private void animateCheck() {
        final ValueAnimator characterFillAnimator = new ValueAnimator();
        final float span = midX + pathLength - originX;
        // 画圆动画比例参数
        final float ratio = pathLength / span;
        final float sweep = 360f / ratio;
        characterFillAnimator.setFloatValues(0f, 1f);
        characterFillAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedRatio = animation.getAnimatedFraction();

                progress = (midX + pathLength - originX) * animatedRatio;

                if (animatedRatio <= ratio)
                    sweepAngle = (int) (sweep * (ratio - animatedRatio));
                else
                    sweepAngle = 0;

                alpha = (int) (255 * animatedRatio);
                invalidate();
            }
        });

        characterFillAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        characterFillAnimator.setDuration(animDuration).start();

        //mark
        final ValueAnimator markFillAnimator = new ValueAnimator();
        markFillAnimator.setFloatValues(0f, 1f);
        markFillAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedRatio = animation.getAnimatedFraction();
                if (animatedRatio <= ratio)
                    checkAngle = (int) (sweep * (ratio - animatedRatio));
                else
                    checkAngle = 0;

                invalidate();
            }
        });
        markFillAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        markFillAnimator.setDuration(350L).start();
    }

    /**
     * This mirrors animateCheck. progress runs from span down to 0 and alpha from 255 down to 0.
     * sweepAngle stays 0 until the fraction reaches ratio = (midX - originX)/span, then climbs to
     * 360 at fraction 1. For example, ratio 0.25 gives sweep 480 and an angle of 120 at fraction
     * 0.5.
     */
    private void animateUncheck() {
        final ValueAnimator characterFillAnimator = new ValueAnimator();
        final float span = midX + pathLength - originX;
        // 画圆动画比例参数
        final float ratio = (midX - originX) / span;
        final float sweep = 360f / (1 - ratio);
        characterFillAnimator.setFloatValues(0f, 1f);
        characterFillAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedRatio = 1 - animation.getAnimatedFraction();


                float animatedRatioOrigin = animation.getAnimatedFraction();
                progress = span * animatedRatio;

                if (animatedRatioOrigin >= ratio)
                    sweepAngle = (int) (sweep * (animatedRatioOrigin - ratio));
                else
                    sweepAngle = 0;


                alpha = (int) (255 * animatedRatio);
                invalidate();
            }
        });

        characterFillAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        characterFillAnimator.setDuration(animDuration).start();
    }

    private void animateToggle() {
        clearAnimation();

        // The new state is already stored by the time this runs, so it picks the animation toward
        // that state.
        if (isChecked()) {
            animateCheck();
        } else {
            animateUncheck();
        }
    }

    /**
     * Acts only when the value changes, so repeated calls with the same value neither redraw nor
     * notify. Without animation, it jumps to the same end values the animators reach.
     */
    public void setCheckedAnimated(boolean checked, boolean animate) {
        if (checked != this.checked) {
            this.checked = checked;

            if (animate) {
                animateToggle();
            } else {
                if (isChecked()) {
                    alpha = 255;
                    sweepAngle = 0;
                    progress = midX + pathLength - originX;
                } else {
                    alpha = 0;
                    sweepAngle = 360;
                    progress = 0;
                }

                invalidate();
            }

            // The listener fires right after the state changes, while any animation is still
            // running.
            if (checkedListener != null) {
                checkedListener.onCheckedChanged(isChecked());
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // RadioButton's own drawing comes first, then the ring and the check mark are painted over
        // it.
        super.onDraw(canvas);

        drawToggle(canvas);
        drawCheckMark(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Geometry uses only the width, so everything is laid out as a square of side viewSize.
        viewSize = getWidth();
        // For example, width 60 and stroke 2 give radius 28 and outerRect (2, 2, 58, 58).
        radius = (getWidth() - 2 * strokeWidth) / 2;
        outerRect.set(strokeWidth, strokeWidth, viewSize - strokeWidth, viewSize - strokeWidth);


        innerRect.set(outerRect);
        // The inset uses integer halving, so a stroke of 3 insets the disc by 1 px.
        innerRect.inset(strokeWidth / 2, strokeWidth / 2);


        startOffset = (float) (viewSize / 2 - (radius * sin27 + (radius - radius * sin63))) + 1;

        originX = (float) (radius * (1 - sin63)) + strokeWidth / 2 + 1;
        originY = 0f;
        midX = originX + 0.33f * (viewSize * 2 / 3 - startOffset);
        endX = originY + 0.38f * (viewSize / 3 + startOffset);

        pathLength = viewSize - (midX + endX);
        // After each layout, progress is reset to the static end value for the current state.
        progress = isChecked() ? midX + pathLength - originX : 0f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Every public state change through setChecked is animated, and super.setChecked is not
     * called.
     */
    @Override
    public void setChecked(boolean checked) {
        setCheckedAnimated(checked, true);
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.checkedListener = listener;
    }

    /**
     * A separate listener type that receives only the new boolean state, registered through
     * setOnCheckedChangeListener above.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(boolean isChecked);
    }
}
