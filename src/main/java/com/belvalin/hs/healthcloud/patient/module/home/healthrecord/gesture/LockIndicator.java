/*
 * Draws a small preview of a stored pattern. setPath keeps the digit string and redraws. onMeasure
 * asks for 40 dp plus padding. onDraw fits a square grid of nine circles inside the padding,
 * centred, and fills those whose digit appears in the string.
 */
package com.belvalin.hs.healthcloud.patient.module.home.healthrecord.gesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Small 3x3 preview of a pattern: the points of the path set by setPath (digits "1".."9", as
 * GestureLayout writes them) are filled, the others drawn as rings.
 */
public class LockIndicator extends View {

    private static final int COLOR_NORMAL = Color.parseColor("#CCCCCC");
    private static final int COLOR_SELECTED = Color.parseColor("#26B89A");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Never null: setPath stores null as an empty string, which shows all nine rings.
     */
    private String path = "";

    public LockIndicator(Context context) {
        this(context, null);
    }

    public LockIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(dp(1));
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setPath(String path) {
        this.path = path == null ? "" : path;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 40 dp of content plus padding is asked for; resolveSize lets an exact or at-most size
        // from the parent win.
        int size = (int) dp(40);
        setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The grid takes the smaller side of the area inside the padding and is centred on the
        // view.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float cell = size / 3;
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        float radius = cell / 4;
        for (int i = 0; i < 9; i++) {
            // Only whether a digit is present matters, not its order: "159" fills indices 0, 4 and
            // 8, and characters outside "1".."9" match nothing.
            boolean selected = path.indexOf((char) ('1' + i)) >= 0;
            paint.setColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
            paint.setStyle(selected ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(left + cell * (i % 3) + cell / 2, top + cell * (i / 3) + cell / 2, radius, paint);
        }
    }
}
