package com.dalvavex.szt.util;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Turns a bitmap into an 8-bit gray image (one byte of luminance per pixel, row by row), the
 * input of the face engine's photo check.
 */
public class GrayBmpUtil {

    private byte[] mGrayImg;
    private int mWidth;
    private int mHeight;

    public void PutImg(Bitmap bitmap) {
        if (bitmap == null) {
            mGrayImg = null;
            mWidth = 0;
            mHeight = 0;
            return;
        }
        mWidth = bitmap.getWidth();
        mHeight = bitmap.getHeight();
        int[] pixels = new int[mWidth * mHeight];
        bitmap.getPixels(pixels, 0, mWidth, 0, 0, mWidth, mHeight);
        mGrayImg = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            mGrayImg[i] = (byte) ((Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000);
        }
    }

    public byte[] getGrayImg() {
        return mGrayImg;
    }

    public int getGrayWidth() {
        return mWidth;
    }

    public int getGrayHeight() {
        return mHeight;
    }
}
