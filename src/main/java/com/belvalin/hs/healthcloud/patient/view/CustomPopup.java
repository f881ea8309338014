/*
 * Builds a PopupWindow through a Builder whose setters each change one popup and return the
 * builder for chaining; build() hands back that popup, which the caller still has to show.
 */
package com.belvalin.hs.healthcloud.patient.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * PopupWindow built with a Builder; it takes focus and closes on a touch outside or on back.
 */
public class CustomPopup extends PopupWindow {

    /**
     * Private, so popups come only from the Builder. Focus lets the popup receive the back key,
     * and on older Android versions PopupWindow needs a background drawable before outside touches
     * and back can dismiss it.
     */
    private CustomPopup(Context context) {
        super(context);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public static class Builder {

        private final CustomPopup popup;

        public Builder(Context context) {
            popup = new CustomPopup(context);
        }

        public Builder setContentView(View view) {
            popup.setContentView(view);
            return this;
        }

        public Builder setSize(int width, int height) {
            popup.setWidth(width);
            popup.setHeight(height);
            return this;
        }

        public Builder setAnimationStyle(int styleRes) {
            popup.setAnimationStyle(styleRes);
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener listener) {
            popup.setOnDismissListener(listener);
            return this;
        }

        /**
         * Repeated calls return the same instance, not a new popup.
         */
        public CustomPopup build() {
            return popup;
        }
    }
}
