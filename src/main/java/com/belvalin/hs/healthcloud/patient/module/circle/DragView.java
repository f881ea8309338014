/*
 * Lets the user drag this view with a finger. Each move event shifts its left and top margins by
 * the distance the finger travelled on screen since the previous event, then asks for a new
 * layout.
 */
package com.belvalin.hs.healthcloud.patient.module.circle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 可拖动的View，手指移动时通过修改外边距改变位置。
 */
public class DragView extends View {

    /**
     * Raw screen coordinates of the previous touch event. They are updated on every action, so a
     * down event sets the start point for the first move.
     */
    private int lastX, lastY;

    public DragView(Context context) {
        super(context);
    }

    public DragView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // The parent must supply MarginLayoutParams or this cast fails. For example, lastX
                // 100 and rawX 112 move leftMargin right by 12. Raw coordinates stay fixed while
                // the view itself moves, unlike view-local ones.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
                int left = layoutParams.leftMargin + (rawX - lastX);
                int top = layoutParams.topMargin + (rawY - lastY);
                layoutParams.leftMargin = left;
                layoutParams.topMargin = top;
                setLayoutParams(layoutParams);
                requestLayout();
                break;
        }
        lastX = rawX;
        lastY = rawY;
        // Consuming every event keeps the move stream coming to this view.
        return true;
    }
}
