/*
 * Turns a RecyclerView into a configurable list. XML attributes pick a linear, grid or staggered
 * layout manager, add one RecyclerDivider decoration and turn off item animations. Any adapter
 * that is set is wrapped in a HeaderFooterAdapter. The wrapper adds an optional single header row
 * and footer row and passes on the wrapped adapter's change events shifted past the header. It
 * also applies item spacing and background, and reports clicks with positions relative to the
 * wrapped adapter. The header, footer and listeners are kept on the list, so they can be set
 * before or after setAdapter: each setter updates the current wrapper if there is one, and
 * setAdapter copies every stored value into each new wrapper.
 */
package com.belvalin.hs.healthcloud.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.hs.healthcloud.common.R;

/**
 * 通用分割线RecyclerView
 */
public class BaseRecyclerView extends RecyclerView {

    //元素的点击事件监听
    private OnItemClickListener onItemClickListener;
    //元素的长按事件监听
    private OnItemLongClickListener onItemLongClickListener;
    //List的头部View
    private View headerView;
    //List的脚部View
    private View footerView;
    //转包装适配器
    private HeaderFooterAdapter headerFooterAdapter;
    //分割线
    private int divider;
    //分割线高度
    private int dividerHeight;
    //Item的背景Selector
    private int listSelector;
    //Recycler布局
    private int recyclerStyle;
    //列数
    private int numColumns;
    //水平方向分割线间距
    private int horizontalSpacing;
    //垂直方向分割线间距
    private int verticalSpacing;
    //布局方向
    private int orientation;
    //是否有头部分割线
    private boolean headerDividersEnabled;
    //是否有脚部分割线
    private boolean footerDividersEnabled;

    /**
     * Passes null attributes, so initAttributes keeps the Java defaults of 0 and false instead of
     * the XML defaults below. The orientation is then 0, which is LinearLayoutManager.HORIZONTAL,
     * and dividerHeight is 0.
     */
    public BaseRecyclerView(Context context) {
        this(context, null);
    }

    public BaseRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    /**
     * Runs once from the constructor, before any adapter exists. It reads the styled attributes,
     * installs the layout manager for recyclerStyle and adds exactly one divider decoration.
     */
    private void initAttributes(Context context, AttributeSet attrs) {

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BaseRecyclerView);

            listSelector = ta.getResourceId(R.styleable.BaseRecyclerView_android_listSelector, 0);
            divider = ta.getResourceId(R.styleable.BaseRecyclerView_android_divider, 0);
            // If the attribute is missing, the divider is 1 pixel thick.
            dividerHeight = ta.getDimensionPixelOffset(R.styleable.BaseRecyclerView_android_dividerHeight, 1);
            // 0 selects linear, 1 grid and 2 staggered. Any other value leaves the layout manager
            // unset by this method.
            recyclerStyle = ta.getInt(R.styleable.BaseRecyclerView_recyclerStyle, 0);
            // The same value is the span count for both the grid and the staggered layouts. The
            // linear style ignores it.
            numColumns = ta.getInt(R.styleable.BaseRecyclerView_android_numColumns, 1);
            orientation = ta.getInt(R.styleable.BaseRecyclerView_android_orientation, LinearLayoutManager.VERTICAL);
            verticalSpacing = ta.getDimensionPixelOffset(R.styleable.BaseRecyclerView_android_verticalSpacing, 0);
            horizontalSpacing = ta.getDimensionPixelOffset(R.styleable.BaseRecyclerView_android_horizontalSpacing, 0);
            headerDividersEnabled = ta.getBoolean(R.styleable.BaseRecyclerView_android_headerDividersEnabled, true);
            footerDividersEnabled = ta.getBoolean(R.styleable.BaseRecyclerView_android_footerDividersEnabled, false);
            // The TypedArray is recycled only after every value has been copied into a field,
            // because it must not be read after recycling.
            ta.recycle();
        }

        // For example, recyclerStyle=1, numColumns=3 and a vertical orientation give a
        // GridLayoutManager with 3 spans that scrolls vertically.
        switch (recyclerStyle) {
            case 0:
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(orientation);
                setLayoutManager(linearLayoutManager);
                break;
            case 1:
                GridLayoutManager gridLayoutManager = new GridLayoutManager(context, numColumns);
                gridLayoutManager.setOrientation(orientation);
                setLayoutManager(gridLayoutManager);
                break;
            case 2:
                StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(numColumns, orientation);
                setLayoutManager(staggeredGridLayoutManager);
                break;
        }

        // The divider follows the list's orientation. Any orientation other than HORIZONTAL gets a
        // vertical divider.
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            RecyclerDivider hDivider = new RecyclerDivider(context, LinearLayoutManager.HORIZONTAL, divider, dividerHeight);
            hDivider.setFooterDividersEnabled(footerDividersEnabled);
            hDivider.setHeaderDividersEnabled(headerDividersEnabled);
            addItemDecoration(hDivider);
        } else {
            RecyclerDivider vDivider = new RecyclerDivider(context, LinearLayoutManager.VERTICAL, divider, dividerHeight);
            vDivider.setFooterDividersEnabled(footerDividersEnabled);
            vDivider.setHeaderDividersEnabled(headerDividersEnabled);
            addItemDecoration(vDivider);
        }

        // 去除Item改变时的动画
        setItemAnimator(null);
    }

    /**
     * Passing null removes the header. If no adapter has been set yet, the view is only stored,
     * and setAdapter hands it to the wrapper later.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        if (headerFooterAdapter != null) {
            headerFooterAdapter.setHeaderView(headerView);
        }
    }

    /**
     * Works like setHeaderView but for the single row placed after all wrapped items.
     */
    public void setFooterView(View footerView) {
        this.footerView = footerView;
        if (headerFooterAdapter != null) {
            headerFooterAdapter.setFooterView(footerView);
        }
    }

    /**
     * Clears the frozen state on every intercepted touch. A list frozen with setLayoutFrozen(true)
     * therefore becomes active again once the user touches it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // 解除布局冻结状态
        setLayoutFrozen(false);
        return super.onInterceptTouchEvent(e);
    }

    /**
     * Each call builds a new wrapper and configures it fully before super.setAdapter. This way the
     * first layout already sees the header, footer, listeners, spacing and span lookup.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        // A null adapter detaches the list; there is nothing to wrap.
        if (adapter == null) {
            headerFooterAdapter = null;
            super.setAdapter(null);
            return;
        }
        // The wrapper's constructor registers an observer on the given adapter, so the wrapped
        // adapter's notify calls reach this list through the wrapper.
        headerFooterAdapter = new HeaderFooterAdapter<>(this, adapter);
        headerFooterAdapter.setOnItemClickListener2(onItemClickListener);
        headerFooterAdapter.setOnItemLongClickListener2(onItemLongClickListener);
        headerFooterAdapter.setHeaderView(headerView);
        headerFooterAdapter.setFooterView(footerView);
        headerFooterAdapter.setItemBackgroundRes(listSelector);
        headerFooterAdapter.setSpacing(verticalSpacing, horizontalSpacing);
        // Style 1 means initAttributes installed a GridLayoutManager, so the cast holds only while
        // the layout manager has not been replaced. The lookup lets the header and footer span all
        // numColumns.
        if (recyclerStyle == 1) {
            ((GridLayoutManager) getLayoutManager()).setSpanSizeLookup(headerFooterAdapter.getSpanSizeLookup(numColumns));
        }
        super.setAdapter(headerFooterAdapter);
    }

    /**
     * Stores the listener so later adapters receive it, and passes it to the current wrapper if
     * there is one.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        if (headerFooterAdapter != null) {
            headerFooterAdapter.setOnItemClickListener2(this.onItemClickListener);
        }
    }

    /**
     * Mirrors setOnItemClickListener for long presses.
     */
    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
        if (headerFooterAdapter != null) {
            headerFooterAdapter.setOnItemLongClickListener2(this.onItemLongClickListener);
        }
    }

    /**
     * Receives the position in the wrapped adapter, so the header is not counted. The id comes
     * from the wrapper's getItemId.
     */
    public interface OnItemClickListener {
        void onItemClick(RecyclerView parent, View view, int position, long id);
    }

    /**
     * The return value becomes the result of onLongClick. Returning true consumes the long press.
     */
    public interface OnItemLongClickListener {
        boolean onItemLongClick(RecyclerView parent, View view, int position, long id);
    }

    /**
     * Lays out positions as the header at 0 if present, then the wrapped items, then the footer.
     * For example, with a header, 5 items and a footer, the count is 7. Positions 1 to 5 map to
     * wrapped 0 to 4, and position 6 is the footer.
     */
    public static class HeaderFooterAdapter<VH extends ViewHolder> extends Adapter<ViewHolder> {
        /**
         * These view types are checked before the wrapped types in onCreateViewHolder. A wrapped
         * adapter must therefore not use 111 or 112 as its own view types.
         */
        private static final int TYPE_HEADER = 111;
        private static final int TYPE_FOOTER = 112;
        private RecyclerView recyclerView;
        private RecyclerView.Adapter wrappedAdapter;
        private View headerView;
        private View footerView;
        private int verticalSpacing;
        private int horizontalSpacing;
        private int itemBackgroundRes;
        private OnItemClickListener onItemClickListener;
        private OnItemLongClickListener onItemLongClickListener;

        private View getHeaderView() {
            return headerView;
        }

        /**
         * Header and footer views without layout params get MATCH_PARENT width and WRAP_CONTENT
         * height.
         */
        public void setHeaderView(View headerView) {
            if (headerView != null) {
                ensureLayoutParams(headerView);
            }
            this.headerView = headerView;
            // The item count may have changed, so an attached list must lay out again.
            notifyDataSetChanged();
        }

        private View getFooterView() {
            return footerView;
        }

        public void setFooterView(View footerView) {
            if (footerView != null) {
                ensureLayoutParams(footerView);
            }
            this.footerView = footerView;
            notifyDataSetChanged();
        }

        private boolean isHeaderPosition(int position) {
            return position < getHeaderCount();
        }

        private boolean isFooterPosition(int position) {
            // The footer index equals the header count plus the wrapped count. With a header and 5
            // items, the footer is at 6.
            return getFooterCount() != 0 && position == getHeaderCount() + wrappedAdapter.getItemCount();
        }

        public boolean isHeaderOrFooter(int position) {
            return this.isHeaderPosition(position) || this.isFooterPosition(position);
        }

        /**
         * Returns -1 for the header at position 0. Only item positions are passed to the wrapped
         * adapter.
         */
        private int getWrappedPosition(int position) {
            return position - getHeaderCount();
        }

        private void ensureLayoutParams(View view) {
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }

        /**
         * Each forwarded position is shifted by the header count at the moment of notification.
         * With a header, an insert at wrapped 0 is reported at 1.
         */
        public HeaderFooterAdapter(RecyclerView recyclerView, RecyclerView.Adapter wrappedAdapter) {
            this.wrappedAdapter = wrappedAdapter;
            this.recyclerView = recyclerView;
            // 将被包装适配器的数据变化转发出去，位置偏移头部数量
            wrappedAdapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart + getHeaderCount(), itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart + getHeaderCount(), itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    // A move is reported as a single notifyItemMoved, with both positions shifted
                    // past the header.
                    notifyItemMoved(fromPosition + getHeaderCount(), toPosition + getHeaderCount());
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart + getHeaderCount(), itemCount);
                }
            });
        }

        /**
         * Pass the grid's column count. The header and footer then take the whole row, and every
         * other item takes one span.
         */
        public GridLayoutManager.SpanSizeLookup getSpanSizeLookup(int spanSize) {
            return new FixedSpanSizeLookup(null, spanSize);
        }

        /**
         * At most one header view is supported, so the count is 0 or 1. getFooterCount follows the
         * same rule.
         */
        public int getHeaderCount() {
            return headerView == null ? 0 : 1;
        }

        public int getFooterCount() {
            return footerView == null ? 0 : 1;
        }

        public void setOnItemClickListener2(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        public void setOnItemLongClickListener2(OnItemLongClickListener onItemLongClickListener) {
            this.onItemLongClickListener = onItemLongClickListener;
        }

        public void setItemBackgroundRes(int itemBackgroundRes) {
            this.itemBackgroundRes = itemBackgroundRes;
        }

        public void setSpacing(int verticalSpacing, int horizontalSpacing) {
            this.verticalSpacing = verticalSpacing;
            this.horizontalSpacing = horizontalSpacing;
        }

        @Override
        public int getItemCount() {
            // For example, a header, 5 items and no footer give 1 + 5 + 0 = 6.
            return getHeaderCount() + wrappedAdapter.getItemCount() + getFooterCount();
        }

        /**
         * Item ids come from the wrapped adapter at the shifted position. The header and footer
         * get the base Adapter's default, which is RecyclerView.NO_ID.
         */
        @Override
        public long getItemId(int position) {
            if (!isHeaderPosition(position) && !isFooterPosition(position)) {
                return wrappedAdapter.getItemId(this.getWrappedPosition(position));
            }
            return super.getItemId(position);
        }

        @Override
        public int getItemViewType(int position) {
            // The header is checked first, then the footer. Every remaining position is a wrapped
            // item.
            if (isHeaderPosition(position)) {
                return TYPE_HEADER;
            }
            if (isFooterPosition(position)) {
                return TYPE_FOOTER;
            }
            return wrappedAdapter.getItemViewType(position - getHeaderCount());
        }

        /**
         * Header and footer holders are not bound by the wrapped adapter, because their fixed
         * views are already filled in. The click listeners are set again on every bind.
         */
        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            int itemViewType = getItemViewType(position);
            final int wrappedPosition = getWrappedPosition(position);
            switch (itemViewType) {
                case TYPE_HEADER:
                case TYPE_FOOTER:
                    // In a staggered layout, the header and footer are made full-span so they
                    // cover every column.
                    if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                        ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
                    }
                    break;
                default:
                    wrappedAdapter.onBindViewHolder(holder, wrappedPosition);
            }

            if (onItemClickListener != null) {
                // The click reads the holder's current position, which follows rows inserted or
                // removed above it since this bind. Header and footer clicks are swallowed. The
                // listener gets the wrapped position, but the id is looked up by the full position.
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int current = holder.getAdapterPosition();
                        if (current != NO_POSITION && !isHeaderOrFooter(current)) {
                            onItemClickListener.onItemClick(recyclerView, v, getWrappedPosition(current), getItemId(current));
                        }
                    }
                });
            }
            // Returns false for the header, the footer and stale holders, so their long press is
            // not consumed.
            if (onItemLongClickListener != null) {
                holder.itemView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        boolean isLongClick = false;
                        int current = holder.getAdapterPosition();
                        if (current != NO_POSITION && !isHeaderOrFooter(current)) {
                            isLongClick = onItemLongClickListener.onItemLongClick(recyclerView, v, getWrappedPosition(current), getItemId(current));
                        }
                        return isLongClick;
                    }
                });
            }
            // The selector background from listSelector is applied only to wrapped items, and only
            // when one was given in XML.
            if (itemBackgroundRes != 0 && !isHeaderOrFooter(position)) {
                holder.itemView.setBackgroundResource(itemBackgroundRes);
            }
        }

        /**
         * The header and footer holders wrap the single stored view. The wrapped adapter creates
         * holders for all other view types.
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder holder;
            switch (viewType) {
                case TYPE_HEADER:
                    holder = new FixedViewHolder(getHeaderView());
                    break;
                case TYPE_FOOTER:
                    holder = new FixedViewHolder(getFooterView());
                    break;
                default:
                    holder = wrappedAdapter.onCreateViewHolder(parent, viewType);

                    // Spacing is applied as margins on both sides of each item. With
                    // verticalSpacing=8 px, adjacent rows are 16 px apart and the list edges get 8
                    // px. The cast expects the wrapped item view's params to be
                    // RecyclerView.LayoutParams or null.
                    if (verticalSpacing != 0 || horizontalSpacing != 0) {
                        // 如果设置分割线宽度则给ItemView保留宽度作为分割线
                        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                        if (layoutParams == null) {
                            layoutParams = new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                            holder.itemView.setLayoutParams(layoutParams);
                        }
                        layoutParams.topMargin = layoutParams.bottomMargin = this.verticalSpacing;
                        layoutParams.leftMargin = layoutParams.rightMargin = this.horizontalSpacing;
                    }
            }
            return holder;
        }

        /**
         * This and the lifecycle methods below send FixedViewHolder instances to the base Adapter.
         * They send every other holder to the wrapped adapter, which created it.
         */
        @Override
        public boolean onFailedToRecycleView(ViewHolder holder) {
            if (holder instanceof FixedViewHolder) {
                return super.onFailedToRecycleView(holder);
            }
            return wrappedAdapter.onFailedToRecycleView(holder);
        }

        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            if (holder instanceof FixedViewHolder) {
                super.onViewAttachedToWindow(holder);
            } else {
                wrappedAdapter.onViewAttachedToWindow(holder);
            }
        }

        @Override
        public void onViewDetachedFromWindow(ViewHolder holder) {
            if (holder instanceof FixedViewHolder) {
                super.onViewDetachedFromWindow(holder);
            } else {
                wrappedAdapter.onViewDetachedFromWindow(holder);
            }
        }

        @Override
        public void onViewRecycled(ViewHolder holder) {
            if (holder instanceof FixedViewHolder) {
                super.onViewRecycled(holder);
            } else {
                wrappedAdapter.onViewRecycled(holder);
            }
        }

        @Override
        public void setHasStableIds(boolean hasStableIds) {
            // The wrapped adapter already has this wrapper's observer, so the flag is set here.
            // getItemId forwards item ids from the wrapped adapter.
            super.setHasStableIds(hasStableIds);
        }

        // 头部和脚部占满整行
        private final class FixedSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
            private final GridLayoutManager.SpanSizeLookup wrappedLookup;
            private final int spanSize;

            private FixedSpanSizeLookup(GridLayoutManager.SpanSizeLookup wrappedLookup, int spanSize) {
                this.wrappedLookup = wrappedLookup;
                this.spanSize = spanSize;
            }

            /**
             * With spanSize 3, the header and footer return 3 and each item returns 1.
             */
            @Override
            public int getSpanSize(int position) {
                return isHeaderOrFooter(position) ? spanSize : 1;
            }
        }
    }

    /**
     * Marks header and footer holders, so recycle and attach callbacks for them are not passed to
     * the wrapped adapter.
     */
    public static class FixedViewHolder extends ViewHolder {
        public FixedViewHolder(View itemView) {
            super(itemView);
        }
    }

}
