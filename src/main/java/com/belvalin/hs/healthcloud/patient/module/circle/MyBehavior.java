/*
 * Keeps a Button in a CoordinatorLayout placed relative to a sibling DragView. layoutDependsOn
 * marks each DragView as a dependency. Whenever one changes, onDependentViewChanged calls
 * positionButton, which rewrites the button's margins.
 */
package com.belvalin.hs.healthcloud.patient.module.circle;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class MyBehavior extends CoordinatorLayout.Behavior {

    private int screenWidth;

    /**
     * This signature lets the behavior be named from layout XML. The screen width in pixels is
     * read once here.
     */
    public MyBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
    }

    private void setViewMargins(View view, int leftMargin, int topMargin) {
        // The cast needs margin-capable layout params; setLayoutParams then requests a layout with
        // the new margins.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.leftMargin = leftMargin;
        params.topMargin = topMargin;
        view.setLayoutParams(params);
    }

    public boolean isDependentView(CoordinatorLayout parent, Button button, View dependency) {
        return dependency instanceof DragView;
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // The child is cast to Button, so this behavior only suits Button children.
        return isDependentView(parent, (Button) child, dependency);
    }

    // Places the button at the dependency's top, mirrored horizontally across the screen
    public boolean positionButton(CoordinatorLayout parent, Button button, View dependency) {
        int top = dependency.getTop();
        int left = dependency.getLeft();
        // Example: screen 1080, dependency left 100 and button width 200 give a left margin of
        // 780. That puts the button's right edge 100 px from the screen's right edge. Returning
        // true reports that the child moved.
        setViewMargins(button, screenWidth - left - button.getWidth(), top);
        return true;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        return positionButton(parent, (Button) child, dependency);
    }

}
