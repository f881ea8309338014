/*
 * A ViewPager with swipe paging off by default. While noScroll is true, both touch handlers return
 * false without passing the event to ViewPager, so swipes neither change pages nor get consumed.
 * setNoScroll(false) restores ViewPager's normal touch handling.
 */
package com.belvalin.hs.healthcloud.common.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollViewPager extends ViewPager {
    boolean noScroll = true;
    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !noScroll && super.onInterceptTouchEvent(event);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !noScroll && super.onTouchEvent(event);
    }
    
    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }
}
