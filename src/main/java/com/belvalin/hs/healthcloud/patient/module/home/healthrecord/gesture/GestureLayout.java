/*
 * Turns touches into a pattern and draws it. onTouchEvent finds the point under each touch with
 * pointAt and adds it to path through addPoint. On release it reports the pattern to the listener.
 * onDraw paints path, the error flag and the last touch position on every invalidate. The drawing
 * flag is set on touch down and cleared on release or reset(); while it is set, moves add points
 * and a line trails from the last point to the finger.
 */
package com.belvalin.hs.healthcloud.patient.module.home.healthrecord.gesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3x3 pattern pad. A drawing links points by touch; its password is the sequence of the
 * linked points, each written as a digit "1".."9" (row by row from the top left). The pad keeps
 * the drawing on screen until reset() is called or a new drawing starts.
 */
public class GestureLayout extends View {

    /** Events of one drawing. */
    public interface GestureLayoutListener {
        void onGestureStart();

        /**
         * Called only with a non-empty password; a release with no linked point calls
         * onGestureCancel instead.
         */
        void onGestureComplete(String password);

        void onGestureCancel();
    }

    private static final int COLOR_NORMAL = Color.parseColor("#CCCCCC");
    private static final int COLOR_SELECTED = Color.parseColor("#26B89A");
    private static final int COLOR_ERROR = Color.parseColor("#F54949");

    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Indices 0..8 in linking order, each at most once, because addPoint skips points already
     * linked.
     */
    private final List<Integer> path = new ArrayList<>();
    private GestureLayoutListener listener;
    private boolean error;
    private boolean drawing;
    /**
     * Last touch position, stored on every event, so onDraw can end the trailing line under the
     * finger.
     */
    private float touchX;
    private float touchY;

    public GestureLayout(Context context, GestureLayoutListener listener) {
        super(context);
        this.listener = listener;
        // Stroke widths are given in dp and turned into pixels for the screen's density.
        pointPaint.setStrokeWidth(dp(1.5f));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(dp(3));
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Shows the current drawing in the error colour (a wrong pattern).
     */
    public void setError(boolean error) {
        this.error = error;
        invalidate();
    }

    /**
     * Clears the drawing.
     */
    public void reset() {
        path.clear();
        error = false;
        drawing = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square: as high as it is wide.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, width);
    }

    /**
     * The view is square, so one cell size serves rows and columns: at width 900 px a cell is 300,
     * point 4 (the middle) sits at (450, 450), and radius() is 75.
     */
    private float cellSize() {
        return getWidth() / 3f;
    }

    private float centerX(int index) {
        return cellSize() * (index % 3) + cellSize() / 2;
    }

    private float centerY(int index) {
        return cellSize() * (index / 3) + cellSize() / 2;
    }

    private float radius() {
        return cellSize() / 4;
    }

    /**
     * The point under (x, y), or -1.
     */
    private int pointAt(float x, float y) {
        // Hit circles are a quarter cell wide and their centres a cell apart, so they never
        // overlap and at most one can match; a touch between points gives -1.
        for (int i = 0; i < 9; i++) {
            float dx = x - centerX(i);
            float dy = y - centerY(i);
            if (dx * dx + dy * dy <= radius() * radius()) {
                return i;
            }
        }
        return -1;
    }

    private void addPoint(int index) {
        if (index < 0 || path.contains(index)) {
            return;
        }
        // A line across a point in the middle (e.g. 1 to 3) links that point too.
        if (!path.isEmpty()) {
            int last = path.get(path.size() - 1);
            // Both sums are even only when the two points share a column or sit two columns apart,
            // and the same holds for rows, so their midpoint is a grid point: 0 to 2 gives 1, 0 to
            // 8 gives 4, but 0 to 1 has an odd column sum and links nothing in between.
            if ((last % 3 + index % 3) % 2 == 0 && (last / 3 + index / 3) % 2 == 0) {
                int middle = (last + index) / 2;
                if (!path.contains(middle)) {
                    path.add(middle);
                }
            }
        }
        path.add(index);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stored before the switch, so the trailing line follows the finger even on moves that hit
        // no point.
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Touch down clears the previous drawing and its error colour before the new one
                // starts.
                reset();
                drawing = true;
                if (listener != null) {
                    listener.onGestureStart();
                }
                // A touch between points adds nothing here; the first point is then linked by a
                // later move.
                addPoint(pointAt(touchX, touchY));
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    addPoint(pointAt(touchX, touchY));
                }
                break;
            // Only the drawing flag is cleared, so the finished pattern stays on screen and
            // setError can still recolour it.
            case MotionEvent.ACTION_UP:
                if (drawing) {
                    drawing = false;
                    if (path.isEmpty()) {
                        if (listener != null) {
                            listener.onGestureCancel();
                        }
                    } else if (listener != null) {
                        listener.onGestureComplete(getPassword());
                    }
                }
                break;
            // A cancelled touch stream clears the pad and reports a cancel, even when no drawing
            // was under way.
            case MotionEvent.ACTION_CANCEL:
                reset();
                if (listener != null) {
                    listener.onGestureCancel();
                }
                break;
        }
        invalidate();
        // Consuming every event makes the view receive the moves and the release after a touch
        // down.
        return true;
    }

    /**
     * The current drawing as digits "1".."9".
     */
    public String getPassword() {
        // Each index is written one higher, so a path of 0, 4, 8 gives "159".
        StringBuilder builder = new StringBuilder();
        for (int index : path) {
            builder.append(index + 1);
        }
        return builder.toString();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The error flag recolours both the linked points and the lines.
        int activeColor = error ? COLOR_ERROR : COLOR_SELECTED;
        for (int i = 0; i < 9; i++) {
            // A linked point gets a filled dot a third of the ring's radius inside its ring; other
            // points show only the ring.
            boolean selected = path.contains(i);
            pointPaint.setColor(selected ? activeColor : COLOR_NORMAL);
            pointPaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(centerX(i), centerY(i), radius(), pointPaint);
            if (selected) {
                pointPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(centerX(i), centerY(i), radius() / 3, pointPaint);
            }
        }
        linePaint.setColor(activeColor);
        // Joins each pair of neighbouring points in path, including middle points that addPoint
        // put in.
        for (int i = 1; i < path.size(); i++) {
            canvas.drawLine(centerX(path.get(i - 1)), centerY(path.get(i - 1)),
                    centerX(path.get(i)), centerY(path.get(i)), linePaint);
        }
        // The trailing line is drawn only while the finger is down and at least one point is
        // linked.
        if (drawing && !path.isEmpty()) {
            int last = path.get(path.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, linePaint);
        }
    }
}
