/*
 * Extends ViewPager with a switch that stops user swipes, while page changes made through
 * setCurrentItem still work. The owner sets noScroll and must report the pager's scroll state
 * through setPagerScrollState. Touches are refused only when noScroll is on and the pager is idle,
 * so a swipe or animation already under way can finish.
 */
package com.belvalin.hs.healthcloud.common.tutorial;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollableViewPager extends ViewPager {

    private boolean noScroll = false;
    /**
     * Starts idle and changes only when setPagerScrollState is called, for example from an
     * OnPageChangeListener.
     */
    private int pagerScrollState = SCROLL_STATE_IDLE;

    public NoScrollableViewPager(Context context) {
        super(context);
    }

    public NoScrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false declines the gesture, so the pager does not drag.
        if (noScroll && pagerScrollState == SCROLL_STATE_IDLE)
            return false;
        else
            return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Not intercepting lets child views still receive the touch while swiping is disabled.
        if (noScroll && pagerScrollState == SCROLL_STATE_IDLE)
            return false;
        else
            return super.onInterceptTouchEvent(ev);
    }

    public boolean isNoScroll() {
        return noScroll;
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    public void setPagerScrollState(int pagerScrollState) {
        this.pagerScrollState = pagerScrollState;
    }
}
