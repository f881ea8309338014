package com.dalvavex.szt.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Overlay of the camera preview that draws the face frame: the rectangle the face has to fill.
 */
public class DrawImageView extends ImageView {

    private final Paint mPaint = new Paint();
    private Rect mCenterRect;

    public DrawImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.GREEN);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4f);
    }

    /** The frame in screen coordinates, drawn relative to this view. */
    public void setCenterRect(Rect rect) {
        mCenterRect = rect;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCenterRect != null) {
            int[] location = new int[2];
            getLocationOnScreen(location);
            Rect rect = new Rect(mCenterRect);
            rect.offset(-location[0], -location[1]);
            canvas.drawRect(rect, mPaint);
        }
    }
}
