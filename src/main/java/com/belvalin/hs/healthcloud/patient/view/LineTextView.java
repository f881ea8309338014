/*
 * While ellipsizing is on, shows as many whole lines as its height allows and ends the last with
 * an ellipsis, recomputing the line count whenever the height changes.
 */
package com.belvalin.hs.healthcloud.patient.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that, with ellipsizing enabled, shows as many whole lines as fit in its height and
 * ends the last one with "…"; with it disabled the text is not cut.
 */
public class LineTextView extends TextView {

    private boolean ellipsizeEnabled;

    public LineTextView(Context context) {
        super(context);
    }

    public LineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setEllipsizeEnabled(boolean enabled) {
        ellipsizeEnabled = enabled;
        if (enabled) {
            setEllipsize(TextUtils.TruncateAt.END);
            // Before the first layout getHeight() is 0 and fitLines gives one line; onSizeChanged
            // corrects it once the real height is known.
            fitLines(getHeight());
        } else {
            setEllipsize(null);
            setMaxLines(Integer.MAX_VALUE);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (ellipsizeEnabled && h != oldh) {
            final int height = h;
            // Posted so setMaxLines, which asks for a new layout, runs after the current layout
            // pass rather than inside it.
            post(new Runnable() {
                @Override
                public void run() {
                    fitLines(height);
                }
            });
        }
    }

    private void fitLines(int height) {
        int available = height - getPaddingTop() - getPaddingBottom();
        int lineHeight = getLineHeight();
        // Example: height 100, padding 10 top and bottom, line height 20 gives 80 / 20 = 4 lines;
        // no space at all still leaves one line.
        int lines = available > 0 && lineHeight > 0 ? Math.max(1, available / lineHeight) : 1;
        // Skipping an unchanged count avoids a needless relayout.
        if (lines != getMaxLines()) {
            setMaxLines(lines);
        }
    }
}
