/*
 * Reserves and paints a gap of size px after each item of a RecyclerView list: below the item when
 * orientation is vertical, to its right otherwise. getItemOffsets and onDraw both ask
 * hasDividerAfter about the item's adapter position, so the space left and the drawable painted
 * always agree. The two setters request no new layout, so a change shows only when the list next
 * lays out and redraws.
 */
package com.belvalin.hs.healthcloud.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Divider between the rows (vertical lists) or columns (horizontal lists) of a RecyclerView, like
 * a ListView divider: no divider without a drawable, none after the last item unless footer
 * dividers are enabled, and none after a header view unless header dividers are enabled.
 */
public class RecyclerDivider extends RecyclerView.ItemDecoration {

    /**
     * Compared only with LinearLayoutManager.VERTICAL; any other value is handled as horizontal.
     */
    private final int orientation;
    private final Drawable divider;
    private final int size;
    private boolean headerDividersEnabled = true;
    private boolean footerDividersEnabled;

    /**
     * @param dividerRes drawable or colour resource of the divider, 0 for none
     * @param size       divider thickness in px
     */
    public RecyclerDivider(Context context, int orientation, int dividerRes, int size) {
        this.orientation = orientation;
        // A 0 resource gives null, which makes hasDividerAfter refuse every position, so the list
        // gets neither gaps nor drawing.
        this.divider = dividerRes == 0 ? null : ContextCompat.getDrawable(context, dividerRes);
        this.size = size;
    }

    public void setHeaderDividersEnabled(boolean enabled) {
        headerDividersEnabled = enabled;
    }

    public void setFooterDividersEnabled(boolean enabled) {
        footerDividersEnabled = enabled;
    }

    /**
     * Decides per adapter position, e.g. a wrapper reporting 1 header in a count of 5, with
     * position 4 as its footer: 0 follows headerDividersEnabled; 1 and 2 get one; 3 sits before
     * the footer so follows footerDividersEnabled; 4 gets none.
     */
    private boolean hasDividerAfter(RecyclerView parent, int position) {
        // NO_POSITION comes back for a view that is being removed or not yet bound, and such a
        // view gets no divider.
        if (divider == null || size <= 0 || position == RecyclerView.NO_POSITION) {
            return false;
        }
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null) {
            return false;
        }
        int count = adapter.getItemCount();
        if (adapter instanceof BaseRecyclerView.HeaderFooterAdapter) {
            BaseRecyclerView.HeaderFooterAdapter wrapper = (BaseRecyclerView.HeaderFooterAdapter) adapter;
            if (position < wrapper.getHeaderCount()) {
                return headerDividersEnabled;
            }
            if (wrapper.isHeaderOrFooter(position)) {
                return false;
            }
            // The bounds check keeps the lookahead within the adapter's count.
            if (position + 1 < count && wrapper.isHeaderOrFooter(position + 1)) {
                return footerDividersEnabled;
            }
        }
        // Plain adapter: with 3 items, positions 0 and 1 always get one and position 2 only when
        // footer dividers are on.
        return position < count - 1 || footerDividersEnabled;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!hasDividerAfter(parent, parent.getChildAdapterPosition(view))) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        // Only attached children are visited, so only dividers of on-screen items are drawn.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDividerAfter(parent, parent.getChildAdapterPosition(child))) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                // Adding the margin and translation keeps the divider inside the gap that
                // getItemOffsets left, and makes it follow an item while it is animating; it spans
                // the list's width less padding.
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + size);
            } else {
                int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
                divider.setBounds(left, parent.getPaddingTop(), left + size, parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(c);
        }
    }
}
