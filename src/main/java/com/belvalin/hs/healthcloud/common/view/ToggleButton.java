/*
 * Keeps the logical state in on and the drawn knob position in fraction. setState changes on at
 * once and moves fraction to 0 or 1, either straight away or through a 200 ms ValueAnimator, and
 * onDraw paints from fraction alone. A tap is the only path that calls the listener, through
 * toggle; isOn already reports the new state while the knob is still moving.
 */
package com.belvalin.hs.healthcloud.common.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * On/off switch drawn as a rounded track with a round knob. A tap toggles it and reports the new
 * state to the OnToggleChangedListener; the set and toggle methods change it silently
 * (toggleOn/toggleOff with animation).
 */
public class ToggleButton extends View {

    private static final int ON_COLOR = Color.parseColor("#4CD964");
    private static final int OFF_COLOR = Color.parseColor("#E5E5E5");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * Starts off, with fraction at 0 to match.
     */
    private boolean on;
    /** Knob position from 0 (off) to 1 (on). */
    private float fraction;
    /**
     * Kept so that a later setState can cancel an animation still running.
     */
    private ValueAnimator animator;
    private OnToggleChangedListener listener;

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    private void toggle() {
        // The listener is called after the animation has started, so the on it receives is already
        // the new state.
        setState(!on, true);
        if (listener != null) {
            listener.onToggleChanged(on);
        }
    }

    private void setState(boolean on, boolean animate) {
        this.on = on;
        float target = on ? 1f : 0f;
        // Cancelling stops an older animation from writing fraction after the new target is set.
        if (animator != null) {
            animator.cancel();
        }
        if (!animate) {
            fraction = target;
            invalidate();
            return;
        }
        // Starting from the current fraction lets a reversal mid-way run back from where the knob
        // is, e.g. from 0.4 down to 0, with no jump.
        animator = ValueAnimator.ofFloat(fraction, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public boolean isOn() {
        return on;
    }

    public void setToggleOn() {
        setState(true, false);
    }

    public void setToggleOff() {
        setState(false, false);
    }

    public void setToggleOn(boolean animate) {
        setState(true, animate);
    }

    public void setToggleOff(boolean animate) {
        setState(false, animate);
    }

    public void toggleOn() {
        setState(true, true);
    }

    public void toggleOff() {
        setState(false, true);
    }

    public void setOnToggleChanged(OnToggleChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                getResources().getDisplayMetrics());
        int defaultHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
                getResources().getDisplayMetrics());
        // resolveSize uses 50x30dp under wrap_content, keeps an exact size as given, and lets an
        // at-most limit shrink the defaults.
        setMeasuredDimension(resolveSize(defaultWidth, widthMeasureSpec), resolveSize(defaultHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        // A corner radius of half the height rounds the track's ends into semicircles.
        float radius = height / 2f;
        paint.setColor(blend(OFF_COLOR, ON_COLOR, fraction));
        rect.set(0, 0, width, height);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // Leaves a 6% ring of track around the knob, e.g. height 90 px gives radius 45, inset 5.4
        // and knob radius 39.6.
        float inset = height * 0.06f;
        float knobRadius = radius - inset;
        // The knob centre runs from radius to width minus radius, e.g. width 150 and height 90
        // give 45 at fraction 0, 75 at 0.5 and 105 at 1.
        float cx = radius + (width - 2 * radius) * fraction;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, radius, knobRadius, paint);
    }

    /**
     * Interpolates each channel linearly and truncates it, e.g. a channel going from 200 to 100 at
     * f 0.25 gives 175; Color.rgb makes the result fully opaque.
     */
    private static int blend(int from, int to, float f) {
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * f);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * f);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f);
        return Color.rgb(r, g, b);
    }

    /**
     * Called after a tap with the new state. Implementations override onToggleChanged (or its
     * other name onToggle).
     */
    public interface OnToggleChangedListener {
        /**
         * Both methods have defaults and none is abstract, so the interface cannot be a lambda
         * target, and an implementation that overrides neither gets a no-op.
         */
        default void onToggleChanged(boolean on) {
            onToggle(on);
        }

        default void onToggle(boolean on) {
        }
    }
}
