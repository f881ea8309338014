package com.belvalin.hs.healthcloud.common.view.swipemenurecyclerview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * One button of a swipe menu: background, icon, width and height in px (-1 fills the row).
 */
public class SwipeMenuItem {

    private final Context context;
    private Drawable background;
    private Drawable image;
    private int width;
    private int height = -1;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public SwipeMenuItem setBackground(int resId) {
        background = resId == 0 ? null : ContextCompat.getDrawable(context, resId);
        return this;
    }

    public SwipeMenuItem setImage(int resId) {
        image = resId == 0 ? null : ContextCompat.getDrawable(context, resId);
        return this;
    }

    public SwipeMenuItem setWidth(int width) {
        this.width = width;
        return this;
    }

    public SwipeMenuItem setHeight(int height) {
        this.height = height;
        return this;
    }

    Drawable getBackground() {
        return background;
    }

    Drawable getImage() {
        return image;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }
}
