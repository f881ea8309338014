/*
 * Flows its visible children left to right in rows and starts a new row when the next child would
 * pass the right padding edge. onMeasure and onLayout walk the children with the same wrapping
 * rule, so the rows counted while measuring are the rows placed during layout. GONE children are
 * skipped by both and take no space. The gap between children and the gap between rows are the
 * same fixed 10dp, converted to pixels once in the constructor.
 */
package com.belvalin.hs.healthcloud.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new line when the next child does not fit
 * (search history and hot word tags).
 */
public class AutoLineBreakLayout extends ViewGroup {

    private final int horizontalSpacing;
    private final int verticalSpacing;

    public AutoLineBreakLayout(Context context) {
        this(context, null);
    }

    public AutoLineBreakLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoLineBreakLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 10dp in pixels, truncated by the cast; for example, 30 at a display density of 3.0.
        horizontalSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());
        verticalSpacing = horizontalSpacing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an UNSPECIFIED width nothing ever wraps, so all children are measured into a single
        // row.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int lineHeight = 0;
        int totalHeight = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // The x > 0 test keeps a child that is wider than a whole row from wrapping onto an
            // empty row, so it takes a row to itself. Example with maxWidth 300, 10px spacing and
            // widths 120, 120, 120: x goes to 130, then 260; 260 + 120 = 380 > 300, so the third
            // child starts row two.
            if (x > 0 && x + childWidth > maxWidth) {
                totalHeight += lineHeight + verticalSpacing;
                x = 0;
                lineHeight = 0;
            }
            x += childWidth + horizontalSpacing;
            // x always carries a trailing gap after the last child, so that gap is taken off to
            // get the row's real right edge.
            widest = Math.max(widest, x - horizontalSpacing);
            lineHeight = Math.max(lineHeight, childHeight);
        }
        // The last row has no gap after it, so only its height is added.
        totalHeight += lineHeight;
        int width = resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // This is the same test as in onMeasure, shifted by the left padding. It must stay in
            // step with that method, or rows would differ from the measured height.
            if (x > getPaddingLeft() && x + childWidth > maxRight) {
                y += lineHeight + verticalSpacing;
                x = getPaddingLeft();
                lineHeight = 0;
            }
            child.layout(x, y, x + childWidth, y + childHeight);
            x += childWidth + horizontalSpacing;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }
}
