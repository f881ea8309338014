/*
 * Radio group that flows its children left to right and wraps to a new row when the next child
 * would overflow the width inside the padding. onMeasure groups the visible children into rows and
 * records each row's height with margins counted; onLayout then places children from those lists,
 * so it relies on a measure pass having run first. Children must carry LinearLayout layout params,
 * since both passes cast to them.
 */
package com.belvalin.hs.healthcloud.patient.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

public class WrapRadioGroup extends RadioGroup {
    /**
     * Rebuilt by each onMeasure call and read by onLayout; rowHeights[i] is the tallest child in
     * rows[i], margins included.
     */
    private List<List<View>> rows;
    private List<Integer> rowHeights;

    public WrapRadioGroup(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int rowTop = getPaddingTop(), rowLeft = getPaddingLeft();
        int n = rows.size();
        for (int i = 0; i < n; i++) {
            List<View> row = rows.get(i);
            int height = rowHeights.get(i);
            for (int j = 0; j < row.size(); j++) {
                View child = row.get(j);
                if (child.getVisibility() != GONE) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) child
                            .getLayoutParams();
                    // Each child sits at the row's running left edge plus its own margins; rowTop
                    // advances by the full row height, so shorter children align to the top of
                    // their row.
                    int left = rowLeft + layoutParams.leftMargin;
                    int top = rowTop + layoutParams.topMargin;
                    int right = left + child.getMeasuredWidth();
                    int bottom = top + child.getMeasuredHeight();
                    child.layout(left, top, right, bottom);
                    rowLeft += child.getMeasuredWidth()
                            + layoutParams.leftMargin + layoutParams.rightMargin;
                }
            }
            // Each new row starts again at the left padding.
            rowLeft = getPaddingLeft();
            rowTop += height;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int width = 0;
        int height = 0;

        int rowWidth = 0;
        int rowHeight = 0;
        rows = new ArrayList<>();
        rowHeights = new ArrayList<>();
        List<View> row = new ArrayList<>();

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // GONE children are neither measured nor placed in a row.
            if (child.getVisibility() == GONE) {
                // When the last child is GONE, the open row's size is added here, because the
                // totals at the end of the loop body are never reached for it.
                if (i == childCount - 1) {
                    width = Math.max(width, rowWidth);
                    height += rowHeight;
                }
                continue;
            }
            // Children are measured against the group's own specs less its padding.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + layoutParams.leftMargin
                    + layoutParams.rightMargin;
            int childHeight = child.getMeasuredHeight()
                    + layoutParams.topMargin + layoutParams.bottomMargin;

            // Example: with 300 px available and children 120 px wide including margins, two fit
            // in a row (240) and the third would make 360, so the current row is closed and the
            // third starts a new one.
            if (rowWidth + childWidth > widthSize - getPaddingLeft() - getPaddingRight()) {
                width = Math.max(width, rowWidth);
                height += rowHeight;
                rowHeights.add(rowHeight);
                rows.add(row);

                row = new ArrayList<>();
                rowWidth = 0;
                rowHeight = 0;
            }

            rowWidth += childWidth;
            rowHeight = Math.max(rowHeight, childHeight);
            row.add(child);

            if (i == childCount - 1) {
                width = Math.max(width, rowWidth);
                height += rowHeight;
            }
        }
        // The open row is always appended, so there is at least one row even with no children; its
        // height is then 0.
        rowHeights.add(rowHeight);
        rows.add(row);

        // width holds the widest row and height the sum of the row heights, both before padding.
        int parentWidth = width + getPaddingLeft() + getPaddingRight();

        int parentHeight = height + getPaddingTop() + getPaddingBottom();
        // With AT_MOST, the width is the content plus padding. Otherwise it is the spec size,
        // whatever the content needs. The height is the spec size only with EXACTLY.
        setMeasuredDimension(widthMode != MeasureSpec.AT_MOST ? widthSize
                : parentWidth, heightMode == MeasureSpec.EXACTLY ? heightSize
                : parentHeight);
    }
}
