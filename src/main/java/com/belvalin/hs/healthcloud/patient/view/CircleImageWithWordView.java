/*
 * Extends CircleImageView so it can show a short text centred over a coloured disc instead of an
 * image. setText stores the text and switches to text mode; setting any drawable or image resource
 * switches back. Each instance picks one of six background colours once, when its fields are
 * initialised, and keeps it for every redraw.
 */
package com.belvalin.hs.healthcloud.patient.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;

import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.CircleImageView;
import com.belvalin.hs.healthcloud.patient.R;

import java.util.Random;

public class CircleImageWithWordView extends CircleImageView {
    private static final String[] colors = new String[]{
            "#CEDC6E",
            "#F5D053",
            "#8DD7F1",
            "#89AAF3",
            "#CFA3EE",
            "#F4A8A8"
    };
    private boolean hasText;
    /**
     * Chosen once per instance, so the same view keeps its colour across redraws and setText
     * calls.
     */
    private String randomColor = getRandomColor();
    private Paint paint;
    private String text;

    public CircleImageWithWordView(Context context) {
        super(context);
    }

    public CircleImageWithWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageWithWordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private String getRandomColor() {
        // nextInt(colors.length) returns 0 to 5, so the range check always passes and every
        // color can occur.
        int index = new Random().nextInt(colors.length);
        return index >= 0 && index <= 5 ? colors[index] : colors[0];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws an outline circle in tc0 with radius centerX + 1, then the filled disc in the
        // random colour, then the text, all over whatever super.onDraw produced.
        if (hasText) {
            if (paint == null) {
                paint = new Paint();
                paint.setAntiAlias(true);
            }
            int centerX = getWidth() / 2;
            // centerY is set equal to centerX, so the circles sit in a square of the view's width,
            // while the text is centred on getHeight() / 2.
            int centerY = centerX;
            paint.setColor(getResources().getColor(R.color.tc0));//空心颜色
            paint.setStrokeWidth(1);
            canvas.drawCircle(centerX, centerY, centerX+1, paint);
            //背景圆
            paint.setStrokeWidth(0);
            paint.setColor(Color.parseColor(randomColor));
            canvas.drawCircle(centerX, centerX, centerX, paint);//实心圆


            paint.setColor(getResources().getColor(R.color.tc0));//文字颜色
            if (text.length() > 2) {
                paint.setTextSize(UiUtils.dpToPx(14));
            } else paint.setTextSize(UiUtils.dpToPx(14));
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // This is the distance from the vertical centre down to the baseline. For example, top
            // -20 and bottom 5 give 25/2 - 5 = 7.5, so the text is drawn at height/2 + 7.5.
            float baseline = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;//基线中间点的y轴计算公式
            float textLength = paint.measureText(text);
            canvas.drawText(text, getWidth() / 2, baseline + (getHeight() / 2), paint);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The stored text is kept but no longer drawn until setText is called again.
        hasText = false;
    }

    @Override
    public void setImageResource(@DrawableRes int resId) {
        super.setImageResource(resId);
        hasText = false;
    }

    public void setText(String text) {
        this.text = text;
        hasText = true;
        invalidate();
    }
}
