/*
 * Draws grid dividers between RecyclerView items using the theme's list divider drawable.
 * getItemOffsets reserves a strip of dividerSize on the right and bottom of each item. It drops
 * the bottom strip for items judged to be in the last row and the right strip for items in the
 * last column, using the span count of a GridLayoutManager or StaggeredGridLayoutManager. onDraw
 * then paints a horizontal strip below and a vertical strip to the right of every attached child.
 * The drawable and its thickness are fixed once in the constructor.
 */
package com.belvalin.hs.healthcloud.patient.module.home.pensionservice;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.belvalin.hs.healthcloud.patient.R;

/**
 * RecyclerView的网格分割线
 */
public class GridDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * The array holds a single attribute, so obtainStyledAttributes resolves only the theme's
     * listDivider, and index 0 of the TypedArray refers to it.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private Drawable divider;
    /**
     * Thickness in pixels, used both for item offsets and for the width of each drawn strip.
     */
    private int dividerSize;

    public GridDividerDecoration(Context context) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        // Thickness comes from the drawable's intrinsic width when it is positive. A drawable
        // reporting 0 or -1, such as a plain color, falls back to the divider_line_thickness
        // dimension.
        int dsize = divider.getIntrinsicWidth();
        if (dsize > 0) {
            dividerSize = dsize;
        } else {
            dividerSize = context.getResources().getDimensionPixelSize(R.dimen.divider_line_thickness);
        }
        // Returns the TypedArray to the framework; the drawable already read from it stays usable.
        a.recycle();
    }

    // 获取列数
    private int getSpanCount(RecyclerView parent) {
        // 列数
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }


    // 判断是否是最后一列
    private boolean isLastColumn(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        if (layoutManager instanceof GridLayoutManager) {
            // With 3 spans, positions 2, 5 and 8 give (pos + 1) % 3 == 0 and count as last column;
            // position 4 does not.
            if ((pos + 1) % spanCount == 0) {// 如果是最后一列，则不需要绘制右边
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                if ((pos + 1) % spanCount == 0) {// 如果是最后一列，则不需要绘制右边
                    return true;
                }
            } else {
                // In a horizontal staggered grid the spans run as rows, so a column is a group of
                // spanCount consecutive positions. The count is rounded down to a multiple of
                // spanCount, and positions past it form the last column: with 10 items and 3
                // spans, 10 - 1 = 9, so only position 9 qualifies.
                childCount = childCount - childCount % spanCount;
                if (pos >= childCount)// 如果是最后一列，则不需要绘制右边
                    return true;
            }
        }
        return false;
    }


    // 判断是否是最后一行
    private boolean isLastRow(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        if (layoutManager instanceof GridLayoutManager) {
            // Rounds the item count down to whole rows; with 10 items and 3 spans that gives 9, so
            // only position 9 counts as last row.
            childCount = childCount - childCount % spanCount;
            if (pos >= childCount)// 如果是最后一行，则不需要绘制底部
                return true;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager)
                    .getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                childCount = childCount - childCount % spanCount;
                if (pos >= childCount)
                    return true;
            } else {
                // For horizontal staggered grids the row and column tests swap, and the last
                // position of each span group is the bottom row.
                if ((pos + 1) % spanCount == 0) {
                    return true;
                }
            }
        }
        return false;
    }


    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Horizontal strips are drawn first, so vertical strips paint over them where they cross.
        drawHorizontalDividers(canvas, parent);
        drawVerticalDividers(canvas, parent);

    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        int spanCount = getSpanCount(parent);
        int childCount = parent.getAdapter().getItemCount();
        // An item in both the last row and the last column takes this first branch and still gets
        // a right strip.
        if (isLastRow(parent, itemPosition, spanCount, childCount))// 如果是最后一行，则不需要绘制底部
        {
            outRect.set(0, 0, dividerSize, 0);
        } else if (isLastColumn(parent, itemPosition, spanCount,
                childCount))// 如果是最后一列，则不需要绘制右边
        {
            outRect.set(0, 0, 0, dividerSize);
        } else {
            outRect.set(0, 0, dividerSize, dividerSize);
        }
    }

    /**
     * Iterates only attached children and applies no last-row check, so a strip is drawn under
     * every visible child.
     */
    public void drawHorizontalDividers(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            final int left = child.getLeft() - params.leftMargin;
            // The strip extends dividerSize past the right margin so it also fills the corner
            // where it meets the vertical strip.
            final int right = child.getRight() + params.rightMargin + dividerSize;
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerSize;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    public void drawVerticalDividers(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // Spans the child's height plus its vertical margins; the horizontal strip covers the
            // corner below.
            final int top = child.getTop() - params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin;
            // Starts at the child's right edge plus margin, inside the right offset reserved by
            // getItemOffsets.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

}
