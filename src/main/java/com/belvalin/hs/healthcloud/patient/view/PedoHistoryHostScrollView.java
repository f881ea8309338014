/*
 * Couples a horizontal scroll view to the first PedoHistoryView among its descendants, found once
 * after inflation. Each scroll change is passed to the chart as its scroll position. When the
 * finger lifts or the gesture is cancelled, a check is posted every 50 ms until two samples of
 * scrollX match. This also covers a fling that keeps moving after the touch ends, and only then is
 * the chart told to snap to its nearest bar. A new touch down cancels any pending check.
 */
package com.belvalin.hs.healthcloud.patient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView holding a PedoHistoryView: it tells the chart its scroll position and,
 * once a drag or fling has stopped, lets it settle on the nearest bar.
 */
public class PedoHistoryHostScrollView extends HorizontalScrollView {

    private PedoHistoryView historyView;
    /**
     * scrollX at the previous check; two equal readings 50 ms apart count as stopped.
     */
    private int lastScrollX;

    private final Runnable scrollStopCheck = new Runnable() {
        @Override
        public void run() {
            if (getScrollX() == lastScrollX) {
                if (historyView != null) {
                    historyView.snapToNearest();
                }
            } else {
                lastScrollX = getScrollX();
                // Still moving, so sample again: reading 120 at the lift and then 180 and 180
                // snaps at the second check, about 100 ms after the lift.
                postDelayed(this, 50);
            }
        }
    };

    public PedoHistoryHostScrollView(Context context) {
        super(context);
    }

    public PedoHistoryHostScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PedoHistoryHostScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Searched only here, so the chart must already be part of the inflated layout; one added
        // later in code is not linked.
        historyView = findHistoryView(this);
        if (historyView != null) {
            historyView.setBindScrollView(this);
        }
    }

    /**
     * Depth-first search in child order that returns the first PedoHistoryView met, or null when
     * there is none.
     */
    private static PedoHistoryView findHistoryView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof PedoHistoryView) {
                return (PedoHistoryView) child;
            }
            if (child instanceof ViewGroup) {
                PedoHistoryView found = findHistoryView((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (historyView != null) {
            historyView.setScrollPosition(l, t);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch cancels a pending check so the chart does not snap while the user is
                // dragging.
                removeCallbacks(scrollStopCheck);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The first check compares against the position at the moment of release.
                lastScrollX = getScrollX();
                postDelayed(scrollStopCheck, 50);
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
