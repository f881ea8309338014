/*
 * A ViewPager whose swiping is switched by the swipeEnabled flag.
 */
package com.belvalin.hs.healthcloud.patient.module.service.riskassess;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class Risk2ViewPager extends ViewPager {

    boolean swipeEnabled = true;

    public Risk2ViewPager(Context context) {
        super(context);
    }

    public Risk2ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While swipeEnabled is true, which is the default, both handlers return false, so the
        // user cannot swipe pages; setting it false restores normal ViewPager touch handling.
        return swipeEnabled ? false : super.onInterceptTouchEvent(event);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeEnabled ? false : super.onTouchEvent(event);
    }

}
