/*
 * Draws a list of strings as a vertical wheel whose position is one float, scrollPosition, with
 * item i centred at i times itemHeight. Touch moves change scrollPosition directly. On release a
 * Scroller either flings or snaps, and computeScroll copies its value back each frame. A finished
 * fling is followed by a snap, and a finished snap makes onScrollFinished turn the position into
 * selectedIndex and call the listener if the index changed. setSelectedIndex jumps without calling
 * the listener. Cyclic wheels wrap indexes with a modulo so the list repeats; others clamp at the
 * list ends.
 */
package com.belvalin.hs.healthcloud.common.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * One wheel column of the pickers: a vertical list of texts where the item in the middle, between
 * two divider lines, is the selected one. Drag or fling it; it always stops on an item.
 */
class WheelView extends android.view.View {

    interface OnItemSelectedListener {
        void onItemSelected(WheelView wheel, int index);
    }

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Runs the fling and snap animations in the same px units as scrollPosition.
     */
    private final Scroller scroller;
    private final int minFlingVelocity;
    /**
     * Obtained on the first touch event and recycled on up or cancel.
     */
    private VelocityTracker velocityTracker;

    private List<String> items = new ArrayList<>();
    private String label;
    private boolean labelVisible = true;
    /**
     * Defaults: cyclic, flingable, 5 visible rows, each row twice the text size.
     */
    private boolean cyclic = true;
    private boolean flingEnabled = true;
    private int visibleItemCount = 5;
    private float lineSpacingMultiplier = 2f;
    private int normalColor = Color.parseColor("#AAAAAA");
    private int selectedColor = Color.parseColor("#333333");

    /** Scroll position in px; item i is centred when scrollPosition == i * itemHeight. */
    private float scrollPosition;
    /**
     * Always within 0 to size minus 1, or 0 when the list is empty.
     */
    private int selectedIndex;
    private float lastY;
    /**
     * Tells onScrollFinished whether the animation that ended was a snap, which commits the index,
     * or a fling, which still needs a snap.
     */
    private boolean snapping;
    private OnItemSelectedListener listener;

    WheelView(Context context) {
        super(context);
        scroller = new Scroller(context);
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        setTextSizeSp(18);
        dividerPaint.setColor(Color.parseColor("#DDDDDD"));
        dividerPaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        labelPaint.setColor(selectedColor);
    }

    void setItems(List<String> items) {
        this.items = items == null ? new ArrayList<String>() : items;
        // The old index is kept when still valid, otherwise the last item is taken; an index of 30
        // with a new list of 28 items becomes 27.
        setSelectedIndex(Math.min(selectedIndex, Math.max(this.items.size() - 1, 0)));
        requestLayout();
        invalidate();
    }

    int getItemCount() {
        return items.size();
    }

    void setSelectedIndex(int index) {
        if (items.isEmpty()) {
            index = 0;
        } else {
            index = Math.max(0, Math.min(index, items.size() - 1));
        }
        // Stops a running fling or snap so computeScroll cannot overwrite the jump.
        scroller.forceFinished(true);
        selectedIndex = index;
        scrollPosition = index * itemHeight();
        invalidate();
    }

    int getSelectedIndex() {
        return selectedIndex;
    }

    void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    void setLabelVisible(boolean visible) {
        labelVisible = visible;
        invalidate();
    }

    void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    void setFlingEnabled(boolean enabled) {
        flingEnabled = enabled;
    }

    void setVisibleItemCount(int count) {
        visibleItemCount = count;
        requestLayout();
    }

    void setLineSpacingMultiplier(float multiplier) {
        lineSpacingMultiplier = multiplier;
        // Row height changed, so the position is recomputed to keep the selected item centred;
        // setTextSizeSp does the same.
        scrollPosition = selectedIndex * itemHeight();
        requestLayout();
    }

    void setTextSizeSp(float sizeSp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sizeSp, getResources().getDisplayMetrics());
        textPaint.setTextSize(px);
        // The label is drawn at 80% of the item text size.
        labelPaint.setTextSize(px * 0.8f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        scrollPosition = selectedIndex * itemHeight();
        requestLayout();
    }

    void setNormalColor(int normal) {
        normalColor = normal;
        invalidate();
    }

    void setSelectedColor(int selected) {
        selectedColor = selected;
        labelPaint.setColor(selected);
        invalidate();
    }

    void setDividerColor(int color) {
        dividerPaint.setColor(color);
        invalidate();
    }

    void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private float itemHeight() {
        // 18 sp at a scaled density of 2 is 36 px, times 2 gives 72 px per row.
        return textPaint.getTextSize() * lineSpacingMultiplier;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        for (String item : items) {
            widest = Math.max(widest, textPaint.measureText(item));
        }
        if (label != null && labelVisible) {
            // Label width is reserved on both sides so the item text stays centred while the label
            // sits to its right.
            widest += 2 * labelPaint.measureText(label) + textPaint.getTextSize();
        }
        int width = (int) widest + getPaddingLeft() + getPaddingRight() + (int) textPaint.getTextSize() * 2;
        // 72 px rows with 5 visible give 360 px plus padding.
        int height = (int) (itemHeight() * visibleItemCount) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private int wrap(int index) {
        int n = items.size();
        // Java's % keeps the sign, so adding n again maps -1 with 5 items to 4; callers return
        // early on an empty list, so n is never 0.
        return ((index % n) + n) % n;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.isEmpty()) {
            return;
        }
        float itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        // Index of the row at or just above the centre line.
        int first = (int) Math.floor(scrollPosition / itemHeight);
        // One row more than half the visible count on each side, so rows partly visible at the
        // edges are still drawn.
        int half = visibleItemCount / 2 + 1;
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float baselineOffset = -(metrics.ascent + metrics.descent) / 2f;
        for (int i = first - half; i <= first + half + 1; i++) {
            if (!cyclic && (i < 0 || i >= items.size())) {
                continue;
            }
            float y = centerY + i * itemHeight - scrollPosition;
            // 0 at the centre line and 1 at the edge of the drawn area; rows beyond it are
            // skipped.
            float distance = Math.abs(y - centerY) / (itemHeight * (half + 0.5f));
            if (distance > 1f) {
                continue;
            }
            // Only the row within half a row of the centre takes the selected colour.
            boolean center = Math.abs(y - centerY) < itemHeight / 2f;
            textPaint.setColor(center ? selectedColor : normalColor);
            // Opacity falls from 255 at the centre to 255 × 0.4 = 102 at the edge.
            textPaint.setAlpha((int) (255 * (1f - 0.6f * distance)));
            canvas.drawText(items.get(cyclic ? wrap(i) : i), centerX, y + baselineOffset, textPaint);
        }
        float top = centerY - itemHeight / 2f;
        float bottom = centerY + itemHeight / 2f;
        canvas.drawLine(0, top, getWidth(), top, dividerPaint);
        canvas.drawLine(0, bottom, getWidth(), bottom, dividerPaint);
        if (label != null && labelVisible && label.length() > 0) {
            float textWidth = textPaint.measureText(items.get(selectedIndex));
            // The label sits right of the selected item's text, a third of the text size away from
            // it.
            canvas.drawText(label, centerX + textWidth / 2f + textPaint.getTextSize() / 3f,
                    centerY + baselineOffset, labelPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || items.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                snapping = false;
                lastY = event.getY();
                // Keeps a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up lowers Y, which raises scrollPosition and brings later
                // items into the centre.
                scrollPosition += lastY - event.getY();
                lastY = event.getY();
                clampScroll();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity in px per second.
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (flingEnabled && Math.abs(velocity) > minFlingVelocity) {
                    // Cyclic bounds are halved integer limits so the scroller's arithmetic does
                    // not overflow; non-cyclic ones stop at the last item's position.
                    int min = cyclic ? Integer.MIN_VALUE / 2 : 0;
                    int max = cyclic ? Integer.MAX_VALUE / 2 : (int) ((items.size() - 1) * itemHeight());
                    // Velocity is negated because scrollPosition moves opposite to the finger.
                    scroller.fling(0, (int) scrollPosition, 0, (int) -velocity, 0, 0, min, max);
                    // Marks this animation as a fling, so its end leads to a snap instead of a
                    // commit.
                    snapping = false;
                    invalidate();
                } else {
                    snap();
                }
                return true;
            default:
                return true;
        }
    }

    private void clampScroll() {
        if (!cyclic) {
            float max = (items.size() - 1) * itemHeight();
            scrollPosition = Math.max(0, Math.min(scrollPosition, max));
        }
    }

    private void snap() {
        float itemHeight = itemHeight();
        // Nearest row: position 100 with 72 px rows is 1.39, so target 1 and a move of -28 px over
        // 150 ms.
        int target = Math.round(scrollPosition / itemHeight);
        snapping = true;
        scroller.startScroll(0, (int) scrollPosition, 0, (int) (target * itemHeight - scrollPosition), 150);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Scroller works in ints, so the position is whole px while animating.
            scrollPosition = scroller.getCurrY();
            clampScroll();
            invalidate();
            // Only the final frame of an animation continues to the snap or commit step.
            if (scroller.isFinished()) {
                onScrollFinished();
            }
        }
    }

    private void onScrollFinished() {
        if (!snapping) {
            snap();
            return;
        }
        snapping = false;
        float itemHeight = itemHeight();
        int raw = Math.round(scrollPosition / itemHeight);
        // A cyclic raw index wraps, so 7 with 5 items becomes 2; a non-cyclic one is clamped to
        // the list.
        int index = cyclic ? wrap(raw) : Math.max(0, Math.min(raw, items.size() - 1));
        // Keeps the scroll position small on cyclic wheels.
        scrollPosition = index * itemHeight;
        invalidate();
        // The listener hears only real changes; snapping back to the same item reports nothing.
        if (index != selectedIndex) {
            selectedIndex = index;
            if (listener != null) {
                listener.onItemSelected(this, index);
            }
        }
    }
}
