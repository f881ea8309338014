/*
 * A horizontal RecyclerView picker of strings that scrolls without end: the adapter reports
 * Integer.MAX_VALUE items and maps each position to list index position % size. On each scroll,
 * the child whose centre is within half its width of the view's centre is scaled toward maxScale
 * and recoloured. When scrolling stops, the list is nudged by that child's recorded offset to
 * centre it, and the listener receives its list index. setData builds the layout manager and
 * adapter and reapplies any stored selection. setSelectedItem does nothing visible until setData
 * has run.
 */
package com.belvalin.hs.healthcloud.patient.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseRecyclerAdapter;
import com.belvalin.hs.healthcloud.common.util.ScreenUtils;
import com.belvalin.hs.healthcloud.patient.R;

import java.util.List;

public class CoverFlow extends RecyclerView {

    private int initialIndex = 0;
    private float maxScale = 1.5f;
    /**
     * These are colour resource ids, not colours; they are resolved through
     * getResources().getColor each time they are applied.
     */
    private int normalColor = R.color.tc4;
    private int selectedColor = R.color.tc5;
    /**
     * Each item is screen width / visibleCount wide, and visibleCount / 2 (3 here) is the offset
     * between the first visible position and the centred one.
     */
    private int visibleCount = 7;
    private int textSize = 18;
    private int verticalPadding;
    private List<String> items;
    /**
     * Remembered so that setData can reapply a selection made before the data arrived.
     */
    private String selectedItem;
    private OnSelectedListener selectedListener;

    public CoverFlow(Context context) {
        super(context);
        initFlow(context);
    }

    public CoverFlow(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initFlow(context);
    }

    private void initFlow(Context context) {
        // In the layout editor, resource lookup and the scroll listener are skipped.
        if (!isInEditMode()) {
            verticalPadding = context.getResources().getDimensionPixelSize(R.dimen.XXL);
            addOnScrollListener(new RecyclerView.OnScrollListener() {
                // State kept across callbacks: the last child found near the centre and how far
                // its centre was from the view's centre.
                private View centerView;
                private int offsetY;
                private int offsetX;

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // Scrolling by the negated offset moves the recorded child's centre onto
                        // the view's centre.
                        recyclerView.smoothScrollBy(-offsetX, -offsetY);
                        if (selectedListener != null) {
                            // Converts the adapter position to a list index; for example, with 5
                            // items, position 1073741823 gives 3.
                            int index = recyclerView.getChildAdapterPosition(centerView) % items.size();
                            selectedListener.onSelected(index);
                        }
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    for (int i = 0; i < recyclerView.getChildCount(); i++) {
                        View child = getChildAt(i);
                        int recyclerCenterY = getHeight() / 2;
                        int recyclerCenterX = getWidth() / 2;
                        int childCenterX = child.getLeft() + child.getWidth() / 2;
                        int childCenterY = child.getTop() + child.getHeight() / 2;
                        int offsetViewCenterX = recyclerCenterX - childCenterX;
                        int offsetViewCenterY = recyclerCenterY - childCenterY;
                        int distance = Math.abs(offsetViewCenterX);
                        int distanceY = Math.abs(offsetViewCenterY);
                        // Only a child whose centre is closer than half its width is treated as
                        // centred. Scale runs linearly from maxScale at distance 0 down to 1 at
                        // half width; for example, width 100 and distance 25 give (1 - 50/100) *
                        // 0.5 + 1 = 1.25.
                        if (distance < child.getWidth() / 2) {
                            offsetX = offsetViewCenterX;
                            offsetY = offsetViewCenterY;
                            float s = (1 - (float) (distance * 2) / child.getWidth()) * (maxScale - 1) + 1;
                            child.setScaleX(s);
                            child.setScaleY(s);
                            ((TextView) child).setTextColor(getResources().getColor(selectedColor));
                            centerView = child;
                        } else {
                            child.setScaleX(1);
                            child.setScaleY(1);
                            ((TextView) child).setTextColor(getResources().getColor(normalColor));
                        }
                    }
                }
            });
        }
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // The int is multiplied by a float and truncated, so 1000 becomes 800 and 1001 becomes 800
        // as well.
        velocityX *= 0.8f;
        return super.fling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While disabled, the view and its children receive no touch events, and the event is
        // reported as unhandled.
        if (!isEnabled()) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * The list passed in must be non-empty, because every position is reduced modulo its size.
     */
    abstract static class LoopAdapter extends BaseRecyclerAdapter {

        public LoopAdapter(Context context, List<String> list) {
            super(context, list);
        }

        public abstract TextView createTextView();

        public TextHolder createHolder(ViewGroup parent, int viewType) {
            return new TextHolder(createTextView());
        }

        @Override
        public Object getItem(int position) {
            return getLoopItem(position);
        }

        public void bindHolder(TextHolder holder, int position) {
            String item = getLoopItem(position);
            ((TextView) holder.itemView).setText(item);
        }

        public String getLoopItem(int position) {
            return (String) list.get(position % list.size());
        }

        @Override
        public int getItemCount() {
            // The huge count makes the list effectively endless, and setSelectedItem starts near
            // its middle so the user can scroll both ways.
            return Integer.MAX_VALUE;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((TextHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        static class TextHolder extends RecyclerView.ViewHolder {

            public TextHolder(View itemView) {
                super(itemView);
            }
        }
    }

    public void setData(List<String> list) {
        if (!isInEditMode()) {
            this.items = list;
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            setLayoutManager(layoutManager);
            setAdapter(new LoopAdapter(getContext(), list) {
                @Override
                public TextView createTextView() {
                    TextView textView = new TextView(context);
                    // Each cell is a fixed fraction of the screen width, so visibleCount cells
                    // fill the screen.
                    textView.setLayoutParams(new RecyclerView.LayoutParams(ScreenUtils.getScreenWidth() / visibleCount, ViewGroup.LayoutParams.WRAP_CONTENT));
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextSize(textSize);
                    textView.setPadding(0 ,verticalPadding, 0, verticalPadding);
                    return textView;
                }

                @Override
                public void bindHolder(LoopAdapter.TextHolder holder, int position) {
                    super.bindHolder(holder, position);
                    // The click listener is reattached on every bind, because recycled views are
                    // rebound to new positions.
                    holder.itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int recyclerCenterY = getHeight() / 2;
                            int recyclerCenterX = getWidth() / 2;
                            int childCenterX = v.getLeft() + v.getWidth() / 2;
                            int childCenterY = v.getTop() + v.getHeight() / 2;
                            int offsetViewCenterX = recyclerCenterX - childCenterX;
                            int offsetViewCenterY = recyclerCenterY - childCenterY;
                            // Uses the same centre-offset math as the scroll listener, so a tapped
                            // item scrolls to the centre, and its selection is reported when that
                            // scroll settles.
                            CoverFlow.this.smoothScrollBy(-offsetViewCenterX, -offsetViewCenterY);
                        }
                    });
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    // Routes binding to the bindHolder override above, so the text is set and the
                    // click listener is attached.
                    bindHolder((LoopAdapter.TextHolder) holder, position);
                }
            });
            setSelectedItem(selectedItem);
        }
    }

    public void setOnSelectedListener(OnSelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    public void setSelectedItem(String selectedItem) {
        this.selectedItem = selectedItem;
        // With no data or adapter yet, only the item is remembered for setData to apply later.
        if (items == null || items.isEmpty() || getAdapter() == null) {
            return;
        }
        int selectedIndex = items.indexOf(selectedItem);
        if (selectedIndex == -1) {
            // An unknown item lands mid-range: Integer.MAX_VALUE / 2 - 3 = 1073741820, so position
            // 1073741823 sits in the centre.
            selectedIndex = getAdapter().getItemCount() / 2 - visibleCount / 2;
        } else {
            // Rounds the middle down to a multiple of the list size so the index keeps its list
            // index. For example, with 5 items and index 2, this is 2 + 214748364 * 5 - 3 =
            // 1073741819, and the centred position 1073741822 % 5 = 2.
            selectedIndex = selectedIndex + getAdapter().getItemCount() / items.size() / 2 * items.size() - visibleCount / 2;
        }
        scrollToPosition(selectedIndex);
        if (selectedListener != null) {
            // Reports the list index of the centred position, which for an unknown item is
            // whatever item falls in the middle.
            selectedListener.onSelected((selectedIndex + visibleCount / 2) % items.size());
        }
    }

    public interface OnSelectedListener {
        void onSelected(int index);
    }
}
