/*
 * An EditText for PIN-style input that draws its own cells. It paints a rounded border, a white
 * inner fill, dashed dividers that split the width into passwordLength cells, and each typed
 * character centred in its cell. A LengthFilter caps input at passwordLength. onTextChanged keeps
 * textLength current, and textLength controls how many characters onDraw paints. onDraw does not
 * call the superclass, so only this drawing appears.
 */
package com.belvalin.hs.healthcloud.patient.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.patient.R;

public class CubeInputEditText extends EditText {
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int innerInset = 1;
    private final int dividerStrokeWidth = 2;
    /**
     * Number of characters currently entered, refreshed in onTextChanged and read by onDraw.
     */
    private int textLength;
    // attrs
    private int borderColor;
    private float borderWidth;
    private float borderRadius;
    private int passwordLength;
    private int passwordColor;
    private float passwordTextSize;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CubeInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        final Resources resources = getResources();
        final int defaultPasswordLength = 6;
        final int defaultBorderColor = resources.getColor(R.color.dc2);
        final float defaultBorderWidth = UiUtils.dpToPx(1);
        final float defaultBorderRadius = resources.getDimension(R.dimen.M);
        final int defaultPasswordColor = resources.getColor(R.color.tc1);
        final float defaultPasswordTextSize = UiUtils.spToPx(16.0F);
        // obtain attrs
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CubeInputEditText, 0, 0);
        try {
            borderColor = a.getColor(R.styleable.CubeInputEditText_cubeBorderColor, defaultBorderColor);
            borderWidth = a.getDimension(R.styleable.CubeInputEditText_cubeBorderWidth, defaultBorderWidth);
            borderRadius = a.getDimension(R.styleable.CubeInputEditText_cubeBorderRadius, defaultBorderRadius);
            passwordLength = a.getInt(R.styleable.CubeInputEditText_cubePasswordLength, defaultPasswordLength);
            passwordColor = a.getColor(R.styleable.CubeInputEditText_cubePasswordColor, defaultPasswordColor);
            passwordTextSize = a.getDimension(R.styleable.CubeInputEditText_cubePasswordTextSize, defaultPasswordTextSize);
        } finally {
            a.recycle();
        }
        // init paints
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(borderColor);
        // borderPaint keeps Paint's default FILL style, so the outer rounded rect is filled with
        // borderColor and the white inner rect covers all but a borderWidth band.
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(passwordTextSize);
        textPaint.setColor(passwordColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Dividers use 4 px dashes with 4 px gaps, starting at phase 1.
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{
                4, 4
        }, 1);
        dividerPaint.setStyle(Paint.Style.STROKE);
        dividerPaint.setPathEffect(dashPathEffect);
        dividerPaint.setStrokeWidth(2);
        dividerPaint.setColor(resources.getColor(R.color.dc2));
        // set filters
        setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(passwordLength)
        });
        // manually set cursor to invisible
        setCursorVisible(false);
        // set layer_type to software
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // disable text copy action
        setLongClickable(false);
    }

    public int getBorderColor() {
        return borderColor;
    }

    public float getBorderRadius() {
        return borderRadius;
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public int getPasswordColor() {
        return passwordColor;
    }

    public int getPasswordLength() {
        return passwordLength;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // draw outer rect
        RectF rect = new RectF(0, 0, width, height);
        // The colour is reset here because the same paint is switched to white for the inner rect
        // below.
        borderPaint.setColor(borderColor);
        canvas.drawRoundRect(rect, borderRadius, borderRadius, borderPaint);
        // draw inner rect
        RectF innerRect = new RectF(rect.left + borderWidth, rect.top + borderWidth,
                rect.right - borderWidth, rect.bottom - borderWidth);
        borderPaint.setColor(Color.WHITE);
        canvas.drawRoundRect(innerRect, borderRadius, borderRadius, borderPaint);

        // draw dividers
        int dashLineHeight = 1;
        // Dividers sit at width*i/passwordLength for i = 1 to n-1; for example, width 300 and 6
        // cells give x = 50, 100, 150, 200 and 250, each inset 1 px top and bottom.
        for (int i = 1; i < passwordLength; i++) {
            canvas.drawLine(width * i / passwordLength, dashLineHeight, width * i
                    / passwordLength, height - dashLineHeight, dividerPaint);
        }

        float y = height / 2;
        // Half a cell in integer math; for example, 300/6/2 = 25, so character i is centred at
        // 50*i + 25.
        float offset = width / passwordLength / 2;
        char[] chars = getText().toString().toCharArray();
        // draw text
        for (int i = 0; i < textLength; i++) {
            // Adding half the text size to the mid-height pushes the baseline down so the glyphs
            // sit roughly centred.
            canvas.drawText(String.valueOf(chars[i]), width * i / passwordLength
                    + offset, y + textPaint.getTextSize() / 2, textPaint);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        textLength = text.toString().length();
        invalidate();
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        borderPaint.setColor(borderColor);
        invalidate();
    }

    /**
     * No paint change is needed, because the radius is read directly in onDraw.
     */
    public void setBorderRadius(float borderRadius) {
        this.borderRadius = borderRadius;
        invalidate();
    }

    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
        borderPaint.setStrokeWidth(borderWidth);
        invalidate();
    }

    public void setPasswordColor(int passwordColor) {
        this.passwordColor = passwordColor;
        textPaint.setColor(passwordColor);
        invalidate();
    }

    /**
     * This replaces the whole filter array with a single LengthFilter for the new length, and
     * onDraw then splits the width into the new cell count.
     */
    public void setPasswordLength(int passwordLength) {
        this.passwordLength = passwordLength;
        setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(passwordLength)
        });
        invalidate();
    }

}
