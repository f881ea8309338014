/*
 * An ImageSpan that draws its drawable aligned to the line bottom, raised by an adjustable offset.
 * When the span uses baseline alignment and the text holds any letter or digit, it is raised
 * further by the font descent. Example: bottom 100, drawable bottom 40 and offset 5 give 55; a
 * descent of 8 then gives 47.
 */
package com.belvalin.hs.healthcloud.patient.stat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {

	private float offset;

	public CenteredImageSpan(Context context, @DrawableRes int resourceId) {
		super(context, resourceId);
	}

	public void setOffset(float offset) {
		this.offset = offset;
	}

	@Override public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
		int bottom, Paint paint) {
		Drawable b = getDrawable();
		// save and restore keep the translate below from shifting anything drawn after this span.
		canvas.save();

		// 底部对齐后再上移 offset
		float ty = bottom - b.getBounds().bottom
			- offset;

		// 基线对齐且文本含字母或数字时，再上移字体的 descent
		if (mVerticalAlignment == ALIGN_BASELINE) {
			// Scans the whole text passed in, not just start to end, so a letter or digit anywhere
			// in it triggers the shift.
			int len = text.length();
			for (int i = 0; i < len; i++) {
				if (Character.isLetterOrDigit(text.charAt(i))) {
					ty -= paint.getFontMetricsInt().descent;
					break;
				}
			}
		}

		canvas.translate(x, ty);
		b.draw(canvas);
		canvas.restore();
	}
}
