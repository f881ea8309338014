/*
 * Draws a colored strip beneath each RecyclerView row and reserves space for it. Rows whose
 * adapter view type is 0 get a strip of dividerHeight in dividerColor; every other row gets
 * itemHeight in itemColor. getItemOffsets opens the gap below each row and onDraw fills it; both
 * check the row type with the same test, so the painted strip matches the space reserved.
 */
package com.belvalin.hs.healthcloud.patient.module.family;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

class SectionDividerDecoration extends RecyclerView.ItemDecoration {

    private Paint paint;
    private int itemHeight;
    private int itemColor;
    private int dividerHeight;
    private int dividerColor;

    SectionDividerDecoration(int itemColor, int dividerColor, int itemHeight, int dividerHeight) {
        // One Paint is reused for every strip; only its color changes between divider and item
        // rows.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);

        this.dividerColor = dividerColor;
        this.itemColor = itemColor;
        this.itemHeight = itemHeight;
        this.dividerHeight = dividerHeight;
    }

    private boolean isDividerItem(RecyclerView parent, View view) {
        int itemPosition = parent.getChildAdapterPosition(view);
        // Relies on the adapter returning view type 0 for divider rows, as
        // FamilyMemberServerAdapter does for items with isdivider set.
        return parent.getAdapter().getItemViewType(itemPosition) == 0;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The strip starts at the child's bottom edge plus margin and rounded translationY, so
            // it moves with rows during item animations. For example, a bottom of 300 with no
            // margin or translation and an itemHeight of 2 fills pixels 300 to 302.
            final int top = child.getBottom() + params.bottomMargin +
                    Math.round(ViewCompat.getTranslationY(child));
            if (isDividerItem(parent, child)) {
                final int dBottom = top + dividerHeight;
                paint.setColor(dividerColor);
                c.drawRect(left, top, right, dBottom, paint);
            } else {
                final int iBottom = top + itemHeight;
                paint.setColor(itemColor);
                c.drawRect(left, top, right, iBottom, paint);
            }

        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (isDividerItem(parent, view)) {
            // Only a bottom offset is set, so rows keep their horizontal bounds and the strip
            // spans the padded width drawn in onDraw.
            outRect.set(0, 0, 0, dividerHeight);
        } else {
            outRect.set(0, 0, 0, itemHeight);
        }
    }
}
