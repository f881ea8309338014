package com.belvalin.hs.healthcloud.patient.stat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;

/**
 * Gaussian blur of bitmaps (RenderScript) and drawable-to-bitmap conversion.
 */
public class BlurUtils {

    private static final String TAG = "BlurUtils";

    /**
     * A blurred copy of the bitmap. radius is in pixels, from 1 to 25. Returns null when there is
     * no bitmap or the blur cannot run on this device.
     */
    public static Bitmap blur(Context context, Bitmap source, float radius) {
        if (source == null) {
            return null;
        }
        RenderScript renderScript = null;
        try {
            Bitmap output = source.copy(Bitmap.Config.ARGB_8888, true);
            renderScript = RenderScript.create(context);
            Allocation input = Allocation.createFromBitmap(renderScript, output);
            Allocation result = Allocation.createTyped(renderScript, input.getType());
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            script.setRadius(radius);
            script.setInput(input);
            script.forEach(result);
            result.copyTo(output);
            return output;
        } catch (RuntimeException e) {
            Log.w(TAG, "blur failed", e);
            return null;
        } finally {
            if (renderScript != null) {
                renderScript.destroy();
            }
        }
    }

    /** The drawable's bitmap, or the drawable drawn at its intrinsic size; null for no drawable. */
    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
