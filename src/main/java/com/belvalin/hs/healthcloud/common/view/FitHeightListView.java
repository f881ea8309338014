/*
 * Stacks one child view per adapter item vertically, and measures its height as the sum of the
 * children, the divider gaps and the padding. Every item gets its own view; none are recycled.
 * setAdapter registers a data observer, and each change runs refreshViews, which rebinds existing
 * children, removes surplus ones or appends missing ones, then requests layout. onMeasure and
 * onLayout leave dividerHeight between children, and onDraw paints the divider drawable into those
 * gaps.
 */
package com.belvalin.hs.healthcloud.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belvalin.hs.healthcloud.common.R;

/**
 * 一个高度适应内容的ListView
 *
 */
public class FitHeightListView extends ViewGroup {
    private BaseAdapter adapter;
    private AdapterDataObserver observer;
    private Drawable divider;
    private int dividerHeight;
    private boolean footerDividersEnabled;
    private boolean dataChanged;
    /**
     * True while onLayout runs, so requestLayout calls made meanwhile schedule no further pass.
     */
    private boolean inLayout;

    /**
     * Match-parent width and wrap-content height, given to each appended child.
     */
    private ViewGroup.LayoutParams defaultParams;

    private int selectorResId;

    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;

    public FitHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttributes(context, attrs);
    }

    /**
     * Rebuilds the children whenever the adapter reports a change; invalidation is ignored.
     */
    private class AdapterDataObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            refreshViews();
        }

        @Override
        public void onInvalidated() {
        }
    }

    private void refreshViews() {
        dataChanged = false;

        if (adapter == null) {
            removeAllViews();
        } else {
            int adapterCount = adapter.getCount();
            int viewCount = getChildCount();

            // Each existing child is passed to getView as the convert view, so the adapter must
            // rebind it in place; the returned view is not used.
            if (adapterCount == viewCount) {
                for (int i = 0; i < adapterCount; ++i) {
                    adapter.getView(i, getChildAt(i), this);
                }
            } else if (adapterCount < viewCount) {
                for (int i = 0; i < adapterCount; ++i) {
                    adapter.getView(i, getChildAt(i), this);
                }
                // With fewer items, the first adapterCount children are rebound and the rest
                // dropped. For example, 3 items and 5 children remove 2 views starting at index 3.
                removeViews(adapterCount, viewCount - adapterCount);
            } else {
                for (int i = 0; i < adapterCount; ++i) {
                    if (i < viewCount) {
                        adapter.getView(i, getChildAt(i), this);
                    } else {
                        // Each new child's click and long-click callbacks keep the position it was
                        // created at. Children that are only rebound keep their earlier listeners.
                        final int position = i;
                        final View newChild = adapter.getView(i, null, this);
                        // Passing true for preventRequestLayout avoids a layout request per child;
                        // the single requestLayout after the loop covers them all.
                        addViewInLayout(newChild, -1, defaultParams, true);
                        newChild.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (itemClickListener != null) {
                                    itemClickListener.onItemClick(FitHeightListView.this, view, position);
                                }
                            }
                        });
                        newChild.setOnLongClickListener(new OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                if (itemLongClickListener != null) {
                                    return itemLongClickListener.onItemLongClick(FitHeightListView.this, view, position);
                                }
                                // Without a listener the long click is not consumed.
                                return false;
                            }
                        });
                    }
                }
            }

            requestLayout();
        }
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FitHeightListView);
            divider = typedArray.getDrawable(R.styleable.FitHeightListView_list_divider);
            selectorResId = typedArray.getResourceId(R.styleable.FitHeightListView_list_selector, 0);
            dividerHeight = typedArray.getDimensionPixelOffset(R.styleable.FitHeightListView_list_divider_height, 0);
            footerDividersEnabled = typedArray.getBoolean(R.styleable.FitHeightListView_footer_dividers_enabled, true);
            typedArray.recycle();
        }

        defaultParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // A divider height of 0 falls back to the drawable's intrinsic height.
        if (dividerHeight == 0 && divider != null) {
            dividerHeight = divider.getIntrinsicHeight();
        }
        // ViewGroups skip onDraw by default, so drawing is switched on only when there is a
        // divider to paint.
        if (divider != null) {
            setWillNotDraw(false);
        }
    }

    private void drawDividers(Canvas canvas) {
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();

        int startItemCount;
        int endItemCount;

        // With footer dividers, every child including the last gets a divider below it; otherwise
        // the last child gets none.
        if (footerDividersEnabled) {
            startItemCount = 0;
            endItemCount = getChildCount();
        } else {
            startItemCount = 0;
            endItemCount = getChildCount() - 1;
        }

        for (int i = startItemCount; i < endItemCount; ++i) {
            View view = getChildAt(i);
            // Each divider fills the gap onLayout leaves below a child: dividerHeight tall and
            // spanning the width inside the horizontal padding.
            int top = view.getBottom();
            int bottom = top + dividerHeight;
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (divider != null) {
            drawDividers(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        inLayout = true;

        int viewCount = getChildCount();
        // startTop is an offset below the top padding. Child heights 100 and 80 with divider 2
        // place the children at offsets 0 and 102.
        int startTop = 0;

        for (int i = 0; i < viewCount; ++i) {
            View view = getChildAt(i);
            view.layout(getPaddingLeft(), getPaddingTop() + startTop,
                view.getMeasuredWidth() + getPaddingLeft(), view.getMeasuredHeight() + startTop + getPaddingTop());
            startTop += view.getMeasuredHeight() + dividerHeight;
        }

        inLayout = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() == 0) {
            // With no children, the height is just the vertical padding, resolved against the
            // spec.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // An empty list fits its padding, as far as the spec allows.
            setMeasuredDimension(getMeasuredWidth(), resolveSize(getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
            return;
        }

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = 0;

        int viewCount = getChildCount();
        for (int i = 0; i < viewCount; ++i) {
            View view = getChildAt(i);
            // Children are measured with this view's own specs; measureChild takes this view's
            // padding out of them.
            measureChild(view, widthMeasureSpec, heightMeasureSpec);
            // A divider gap is counted after every child, including the last. Three children of 50
            // with divider 2 and padding 10 top and bottom give 3 × 52 + 20 = 176.
            measuredHeight += view.getMeasuredHeight() + dividerHeight;
        }

        measuredHeight += getPaddingTop() + getPaddingBottom();

        // Width is the spec size as given, and height is not limited by the spec.
        setMeasuredDimension(widthSize, measuredHeight);
    }

    @Override
    public void requestLayout() {
        // Requests made while onLayout positions the children are dropped.
        if (!inLayout) {
            super.requestLayout();
        }
    }

    public void setAdapter(BaseAdapter adapter) {
        // The old adapter stops notifying this view, and a new observer is registered on the
        // incoming adapter, which therefore must not be null.
        if (this.adapter != null && observer != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        this.observer = new AdapterDataObserver();
        this.adapter.registerDataSetObserver(observer);

        refreshViews();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    public interface OnItemClickListener {
        public void onItemClick(ViewGroup parent, View view, int position);
    }

    public interface OnItemLongClickListener {
        public boolean onItemLongClick(ViewGroup parent, View view, int position);
    }
}
