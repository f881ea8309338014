/*
 * Builds one tab per adapter page inside a horizontal LinearLayout, keeps the strip scrolled so
 * the current tab is centred, and draws the underline itself in onDraw. A private PageListener
 * registered on the ViewPager is the only source of position updates. It stores the scroll
 * position and the fraction that onDraw interpolates between, recolours the titles when a page is
 * selected, and then forwards every event to the optional listener. Tabs are rebuilt only by
 * setViewPager and setIsWithBadge, so the pager needs its adapter before setViewPager is called.
 * Each tab is a FrameLayout whose child 0 is the title and whose child 1, when badges are on, is
 * the dot.
 */
package com.belvalin.hs.healthcloud.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of text tabs bound to a ViewPager (titles from the adapter's getPageTitle), with a sliding
 * underline under the current page and an optional red dot badge on each tab.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Title colour of the selected tab, and also the underline colour.
     */
    private static final int SELECTED_COLOR = Color.parseColor("#1E9CF0");
    private static final int NORMAL_COLOR = Color.parseColor("#666666");

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegateListener;
    private final PageListener pageListener = new PageListener();

    /**
     * Page index and fraction (0 to 1 toward the next page) from the last onPageScrolled; onDraw
     * reads both to place the underline.
     */
    private int currentPosition;
    private float currentOffset;
    private int tabTextSizeSp = 14;
    private boolean withBadge;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Fill viewport stretches the container to the strip's width when the tabs are narrower,
        // so the weighted tabs can share the space. setWillNotDraw(false) is needed because onDraw
        // paints the underline.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(SELECTED_COLOR);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager) {
        // Unhooks the previous pager so its scrolling no longer moves this strip.
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        pager.addOnPageChangeListener(pageListener);
        // Starts at the pager's current page with no offset, so the underline sits under that page
        // before any scroll event arrives.
        currentPosition = pager.getCurrentItem();
        currentOffset = 0f;
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegateListener = listener;
    }

    /**
     * Text size of the tab titles in sp.
     */
    public void setTabTextSize(int sizeSp) {
        // Stored for tabs built later, and applied to the tabs that already exist.
        tabTextSizeSp = sizeSp;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            getTabText(i).setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        }
    }

    /**
     * Whether the tabs carry a badge dot (hidden until setBadgeVisible).
     */
    public void setIsWithBadge(boolean withBadge) {
        this.withBadge = withBadge;
        // Without a pager there are no tabs yet, and the flag is used when setViewPager builds
        // them.
        if (pager != null) {
            notifyDataSetChanged();
        }
    }

    public void setBadgeVisible(int tab, boolean visible) {
        if (tab < 0 || tab >= tabsContainer.getChildCount()) {
            return;
        }
        // Child 1 exists only when the tabs were built with badges; otherwise this is null and the
        // call does nothing.
        View badge = ((ViewGroup) tabsContainer.getChildAt(tab)).getChildAt(1);
        if (badge != null) {
            badge.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    private TextView getTabText(int index) {
        return (TextView) ((ViewGroup) tabsContainer.getChildAt(index)).getChildAt(0);
    }

    private void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // A pager without an adapter gives an empty strip.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Copied to a final local so each click listener keeps its own page index.
            final int position = i;
            FrameLayout tab = new FrameLayout(getContext());
            tab.setPadding(dp(12), 0, dp(12), 0);
            TextView text = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            text.setText(title == null ? "" : title);
            text.setGravity(Gravity.CENTER);
            text.setSingleLine(true);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, tabTextSizeSp);
            tab.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            if (withBadge) {
                View badge = new View(getContext());
                GradientDrawable dot = new GradientDrawable();
                dot.setShape(GradientDrawable.OVAL);
                dot.setColor(Color.RED);
                badge.setBackgroundDrawable(dot);
                // Starts hidden until setBadgeVisible shows it.
                badge.setVisibility(GONE);
                FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(dp(7), dp(7),
                        Gravity.TOP | Gravity.RIGHT);
                badgeParams.topMargin = dp(10);
                tab.addView(badge, badgeParams);
            }
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // WRAP_CONTENT with weight 1 gives each tab its natural width plus an equal share of
            // any leftover width.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
        updateTabColors();
    }

    private void updateTabColors() {
        // Colours follow the pager's current item, not currentPosition, which changes during a
        // swipe.
        int selected = pager == null ? 0 : pager.getCurrentItem();
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            getTabText(i).setTextColor(i == selected ? SELECTED_COLOR : NORMAL_COLOR);
        }
    }

    private void scrollToChild(int position, int offset) {
        if (position < 0 || position >= tabsContainer.getChildCount()) {
            return;
        }
        View tab = tabsContainer.getChildAt(position);
        // Centres the tab by taking its left edge plus the swipe offset, minus half the free space
        // around it. Example: a strip 400 wide and a tab at left 500 that is 100 wide, with offset
        // 0, give 500 - 150 = 350. The tab then shows at 150..250 on screen.
        int target = tab.getLeft() + offset - (getWidth() - tab.getWidth()) / 2;
        // Negative targets, as for the first tabs, are held at 0.
        scrollTo(Math.max(target, 0), 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tabsContainer.getChildCount() == 0 || currentPosition >= tabsContainer.getChildCount()) {
            return;
        }
        View current = tabsContainer.getChildAt(currentPosition);
        float left = current.getLeft();
        float right = current.getRight();
        // During a swipe, both ends of the underline move linearly toward the next tab. Example:
        // offset 0.25, current tab at 0..100 and next tab at 100..260 give left 25 and right
        // 0.25*260 + 0.75*100 = 140.
        if (currentOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left = currentOffset * next.getLeft() + (1f - currentOffset) * left;
            right = currentOffset * next.getRight() + (1f - currentOffset) * right;
        }
        int height = getHeight();
        // A 2dp bar along the bottom edge, using the tabs' positions in the container, which is
        // the strip's only child.
        canvas.drawRect(left, height - dp(2), right, height, indicatorPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentOffset = positionOffset;
            // The fraction is turned into pixels of the current tab's width, so the strip scrolls
            // along with the swipe.
            if (position < tabsContainer.getChildCount()) {
                scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
            }
            invalidate();
            if (delegateListener != null) {
                delegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Only recolours the titles; the underline and scroll follow the scroll events.
            updateTabColors();
            if (delegateListener != null) {
                delegateListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE && pager != null) {
                // Once the pager settles, snaps to its current item with zero offset in case the
                // last scroll event left a fraction.
                currentPosition = pager.getCurrentItem();
                currentOffset = 0f;
                scrollToChild(currentPosition, 0);
                invalidate();
            }
            if (delegateListener != null) {
                delegateListener.onPageScrollStateChanged(state);
            }
        }
    }
}
