/*
 * Places text on the system clipboard as a plain-text clip labelled "text", replacing whatever the
 * clipboard held before.
 */
package com.belvalin.hs.healthcloud.patient.stat;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Copying text to the system clipboard.
 */
public class ClipboardUtil {

    public static void copy(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
