/*
 * Shows a text view together with a toggle, which is either an image button or a text view, in a
 * vertical layout. When collapsed, the text shows at most a set number of lines, and clicking the
 * toggle animates the height change. setText marks a pending measure, and the next onMeasure
 * records the full text height and, for long text, clamps the lines and records the collapsed
 * height. onClick flips the state, stores it in an optional SparseBooleanArray keyed by position
 * so list rows keep their state, and runs ExpandAnimation between the current and target heights.
 * Child views are bound in onFinishInflate, so setText needs the layout to be inflated first.
 */
package com.belvalin.hs.healthcloud.common.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.R;

/**
 * A layout holding a TextView that can be expanded or contracted to show more or less text.
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

    public interface OnExpandStateChangeListener {
        /**
         * Called when the expand/collapse animation has been finished
         *
         * @param textView - TextView being expanded/collapsed
         * @param isExpanded - true if the TextView has been expanded
         */
        public void onExpandStateChanged(TextView textView, boolean isExpanded);
    }

    private static final String TAG = ExpandableTextView.class.getSimpleName();

    protected TextView contentView;
    protected ImageButton arrowButton;
    protected TextView expandCollapseText;
    /**
     * Set by setText and cleared by the next onMeasure that runs while the view is not GONE, so
     * the two-pass measure happens once per new text.
     */
    private boolean pendingMeasure;

    /**
     * collapsedHeight is the whole layout's measured height with the text clamped. fullHeight is
     * the text view's height alone with every line shown, including its compound padding.
     */
    private int collapsedHeight, fullHeight;
    private int maxCollapsedLines;
    /**
     * The part of the layout height taken by views other than the text view. ExpandAnimation
     * subtracts it from the animated layout height to get the text view's max height.
     */
    private int heightOffset;

    private Drawable expandDrawable;
    private Drawable collapseDrawable;

    private int animDuration;
    /**
     * Text alpha at the start of an animation; it rises linearly to 1 as the animation runs.
     * Exactly 1 skips the per-frame alpha updates.
     */
    private float animAlphaStart;
    /**
     * True from a click until its animation ends; onInterceptTouchEvent returns it so children get
     * no touches in between.
     */
    private boolean animating;
    private OnExpandStateChangeListener expandListener;

    /**
     * Shared collapse states, where true means collapsed. It stays null unless setTextWithState
     * supplied it, and once set, each click writes back into it at position.
     */
    private SparseBooleanArray checkedStates;
    private int position;
    private boolean collapsed = true;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    /**
     * Animation that either expands or collapses the TextView
     */
    class ExpandAnimation extends Animation {
        private final int startHeight;
        private final int endHeight;
        private final View target;

        /**
         * Duration is read from the enclosing view's animDuration when the animation is
         * constructed.
         */
        public ExpandAnimation(View v, int startHeight, int endHeight) {
            this.target = v;
            this.startHeight = startHeight;
            this.endHeight = endHeight;

            setDuration(animDuration);
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Linear interpolation between the two heights; for example, start 200 and end 500 at
            // interpolatedTime 0.5 give 350.
            int newHeight = (int) (startHeight + (endHeight - startHeight) * interpolatedTime);

            // The text view's max height tracks the layout height minus heightOffset, so lines
            // appear or disappear in step with the resize.
            contentView.setMaxHeight(newHeight - heightOffset);
            if (Float.compare(animAlphaStart, 1.0f) != 0) {
                ExpandableTextView.setViewAlpha(contentView, animAlphaStart + ((1 - animAlphaStart) * interpolatedTime));
            }

            // Writing the layout params height and requesting layout on each frame is what resizes
            // the view; willChangeBounds returning true reports this to the animation system.
            target.getLayoutParams().height = newHeight;
            target.requestLayout();
        }

    }

    /**
     * Height is the top of the line after the last, meaning the bottom of the text, plus top and
     * bottom compound padding. It relies on getLayout, which has a value only after the text view
     * is measured.
     */
    private static int getTextHeight(@NonNull TextView textView) {
        return textView.getLayout().getLineTop(textView.getLineCount()) + textView.getCompoundPaddingTop()
            + textView.getCompoundPaddingBottom();
    }

    /**
     * Lollipop and later use the theme-aware getDrawable overload; older versions use the
     * single-argument one.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static Drawable getDrawableCompat(@NonNull Context context, @DrawableRes int resId) {
        Resources resources = context.getResources();
        if (hasLollipop()) {
            return resources.getDrawable(resId, context.getTheme());
        } else {
            return resources.getDrawable(resId);
        }
    }

    /**
     * The view with id expand_collapse may be an ImageButton, which gets the drawable for the
     * current state, or a TextView. Either way, this view handles its clicks.
     */
    private void bindViews() {
        contentView = (TextView) findViewById(R.id.expandable_text);
        View view = findViewById(R.id.expand_collapse);
        if (view instanceof ImageButton) {
            arrowButton = (ImageButton) view;
            arrowButton.setImageDrawable(collapsed ? expandDrawable : collapseDrawable);
        } else if (view instanceof TextView) {
            expandCollapseText = (TextView) view;
        }

        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    /**
     * Defaults are 8 collapsed lines, 300 ms duration and starting alpha 0.7, plus bundled
     * drawables when none are given. The view starts GONE and becomes visible only when setText
     * gets non-empty text.
     */
    private void initAttributes(AttributeSet attrs) {

		final TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
				R.styleable.ExpandableTextView);

        maxCollapsedLines = typedArray.getInt(R.styleable.ExpandableTextView_maxCollapsedLines, 8);
        animDuration = typedArray.getInt(R.styleable.ExpandableTextView_animDuration, 300);
        animAlphaStart = typedArray.getFloat(R.styleable.ExpandableTextView_animAlphaStart, 0.7f);

        expandDrawable = typedArray.getDrawable(R.styleable.ExpandableTextView_expandDrawable);
        collapseDrawable = typedArray.getDrawable(R.styleable.ExpandableTextView_collapseDrawable);

        if (expandDrawable == null) {
            expandDrawable = getDrawableCompat(getContext(), R.mipmap.ic_expand_small_holo_light);
        }

        if (collapseDrawable == null) {
            collapseDrawable = getDrawableCompat(getContext(), R.mipmap.ic_collapse_small_holo_light);
        }

        typedArray.recycle();

        setOrientation(LinearLayout.VERTICAL);
        setVisibility(View.GONE);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void setViewAlpha(View v, float alpha) {
        if (hasHoneycomb()) {
            v.setAlpha(alpha);
        } else {
            AlphaAnimation alphaAnimation = new AlphaAnimation(alpha, alpha);
            alphaAnimation.setDuration(0);
            alphaAnimation.setFillAfter(true);
            v.startAnimation(alphaAnimation);
        }
    }

    private static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    private static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Set the text and the expand/collapse state of the TextView. This should be used by ListViews to maintain state.
     *
     * @param text - text to set
     * @param checkedStates - the stored expand/collapse states
     * @param position - the key of this view's state in checkedStates
     */
    public void setTextWithState(@Nullable CharSequence text, @NonNull SparseBooleanArray checkedStates, int position) {
        this.checkedStates = checkedStates;
        this.position = position;

        // Positions never stored default to collapsed.
        boolean isCollapsed = checkedStates.get(position, true);

        // A running animation is cleared so the row does not keep animating toward heights from
        // earlier text.
        clearAnimation();
        collapsed = isCollapsed;
        if (arrowButton != null) {
            arrowButton.setImageDrawable(collapsed ? expandDrawable : collapseDrawable);
        }
        setText(text);
        // Resetting to wrap content drops any fixed height left by an earlier animation, so the
        // pending measure can size the view again.
        getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        requestLayout();
    }

    /**
     * @return The text of the content view
     */
    @Nullable
    public CharSequence getText() {
        // Before the children are bound, this returns an empty string rather than null.
        if (contentView == null) {
            return "";
        }
        return contentView.getText();
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while the toggle is not visible. That is the case when the text fits
        // within the collapsed line count, and during the measuring pass.
        if ((arrowButton != null && arrowButton.getVisibility() != View.VISIBLE)
            || (expandCollapseText != null && expandCollapseText.getVisibility() != View.VISIBLE)) {
            return;
        }
        // The state is flipped before anything else, so the icon and the stored state already show
        // the target state while the animation runs.
        collapsed = !collapsed;
        if (arrowButton != null) {
            arrowButton.setImageDrawable(collapsed ? expandDrawable : collapseDrawable);
        }

        if (checkedStates != null) {
            checkedStates.put(position, collapsed);
        }

        animating = true;

        final ExpandAnimation animation;
        if (collapsed) {
            // Collapsing animates back to the height recorded by the collapsed measure in
            // onMeasure.
            animation = new ExpandAnimation(this, getHeight(), collapsedHeight);
        } else {
            // Expanding adds the hidden text height. For example, a layout of 300 with 240 of text
            // shown and a full text height of 600 targets 300 + 600 − 240 = 660.
            animation = new ExpandAnimation(this, getHeight(), getHeight() + fullHeight - contentView.getHeight());
        }

        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                setViewAlpha(contentView, animAlphaStart);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The animated heights were already written to the layout params, so clearing the
                // animation here does not undo the size change.
                clearAnimation();
                animating = false;

                // notify the listener
                if (expandListener != null) {
                    // The listener gets the expanded state, which is the inverse of collapsed.
                    expandListener.onExpandStateChanged(contentView, !collapsed);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        clearAnimation();
        startAnimation(animation);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While an animation is in progress, intercept all the touch events to children to
        // prevent extra clicks during the animation
        return animating;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // If this TextView isn't showing, do a regular measure
        if (pendingMeasure && getVisibility() != GONE) {

            pendingMeasure = false;

            // Hide the toggle and show all lines to measure the full height
            if (arrowButton != null) {
                arrowButton.setVisibility(INVISIBLE);
            }
            if (expandCollapseText != null) {
                expandCollapseText.setVisibility(INVISIBLE);
            }

            // The line limit is lifted first so that the following measure reports the full line
            // count and height.
            contentView.setMaxLines(Integer.MAX_VALUE);

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            // If the number of lines of the TextView exceeds the default number of lines,
            // then enable the expand/collapse button and do the custom measure
            if (contentView.getLineCount() > maxCollapsedLines) {
                // Only text longer than maxCollapsedLines gets a toggle. With the default of 8, a
                // 12-line text records its full height here and is clamped to 8 lines if
                // collapsed, while a 5-line text keeps the toggle hidden.
                fullHeight = getTextHeight(contentView);

                // Collapse or expand the TextView based upon it's previous state. If it is collapsed, collapse it
                if (collapsed) {
                    contentView.setMaxLines(maxCollapsedLines);
                }
                if (arrowButton != null) {
                    arrowButton.setVisibility(VISIBLE);
                }
                if (expandCollapseText != null) {
                    expandCollapseText.setVisibility(VISIBLE);
                }

                // Do the custom measure, and set the current height to what was measured
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);

                // heightOffset needs laid-out heights, so it is computed in a posted runnable.
                // collapsedHeight comes straight from the second measure.
                if (collapsed) {
                    contentView.post(new Runnable() {
                        @Override
                        public void run() {
                            heightOffset = getHeight() - contentView.getHeight();
                        }
                    });
                    collapsedHeight = getMeasuredHeight();
                }
            }
        } else {
            // A plain measure keeps the current line limit and the toggle's visibility.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * This replaces the button that gets the state drawables and is checked for visibility, but
     * does not attach the click listener.
     */
    public void setArrow(ImageButton arrow) {
        arrowButton = arrow;
    }

    /**
     * The given view toggles the state when clicked. It is not checked for visibility and gets no
     * drawables.
     */
    public void setCustomView(View view) {
        view.setOnClickListener(this);
    }

    public void setOnExpandStateChangeListener(@Nullable OnExpandStateChangeListener listener) {
        this.expandListener = listener;
    }

    @Override
    public void setOrientation(int orientation) {
        // Horizontal orientation throws; initAttributes sets vertical itself.
        if (LinearLayout.HORIZONTAL == orientation) {
            throw new IllegalArgumentException("ExpandableTextView only supports Vertical Orientation.");
        }

        super.setOrientation(orientation);
    }

    /**
     * Set the text to be displayed
     *
     * @param text The text to be displayed
     */
    public void setText(@Nullable CharSequence text) {
        // The pending flag must be set before the text changes so the next onMeasure redoes both
        // heights. Null or empty text hides the whole view.
        pendingMeasure = true;
        contentView.setText(text);
        setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }
}
