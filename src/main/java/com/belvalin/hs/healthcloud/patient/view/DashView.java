/*
 * Draws a horizontal dashed divider: one line across the measured width, using 8 px dashes and 4
 * px gaps. Its height is fixed to the divider_line_thickness dimension. The colour comes from
 * dashLineColor, but white, which is also the default, is replaced by the divider_color resource.
 */
package com.belvalin.hs.healthcloud.patient.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.patient.R;

public class DashView extends View {

    private Paint paint;
    private float lineWidth;
    private float lineY;
    private int lineColor;

    public DashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a=context.obtainStyledAttributes(attrs, R.styleable.DashView);
        // White is the fallback, so a missing attribute and an explicit white are treated the same
        // way in initPaint.
        lineColor=a.getColor(R.styleable.DashView_dashLineColor, Color.WHITE);
        a.recycle();
        initPaint();
    }

    private void initPaint() {
        setLayerType(LAYER_TYPE_SOFTWARE, null); //关闭硬件加速
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(UiUtils.dpToPx(getResources().getDimensionPixelOffset(R.dimen.divider_line_thickness)));
        paint.setStyle(Paint.Style.STROKE);
        // White means unset here, so this view can never draw a white line, and divider_color is
        // used instead.
        if(lineColor==Color.WHITE){
            lineColor=R.color.divider_color;
            paint.setColor(ContextCompat.getColor(getContext(),lineColor));
        }else {
            paint.setColor(lineColor);
        }

        PathEffect effects = new DashPathEffect(new float[] {
                8,
                4

        }, 0);
        paint.setPathEffect(effects);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawLine(0, lineY, lineWidth, lineY, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height= getResources().getDimensionPixelOffset(R.dimen.divider_line_thickness);
        // Width comes from the spec size whatever the measure mode, and the height is always the
        // divider thickness.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        lineWidth = getMeasuredWidth();
        // The line is drawn at y = measured height, which is along the view's bottom edge.
        lineY= getMeasuredHeight();
    }
}
