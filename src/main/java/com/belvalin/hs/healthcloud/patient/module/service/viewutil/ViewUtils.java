/*
 * Provides small static view helpers that skip the call when the view is null.
 */
package com.belvalin.hs.healthcloud.patient.module.service.viewutil;

import android.view.View;
import android.widget.TextView;

public class ViewUtils {

    /**
     * Sets text only when the view exists. A null view is ignored instead of throwing.
     */
    public static void setTextSafely(TextView textView, CharSequence text) {
        if (isViewPresent(textView)) {
            textView.setText(text);
        }
    }

    /**
     * Returns whether the view is non-null.
     */
    public static boolean isViewPresent(View v) {
        return v != null;
    }
}
