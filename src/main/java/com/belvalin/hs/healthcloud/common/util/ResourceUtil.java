package com.belvalin.hs.healthcloud.common.util;

import android.content.Context;

import java.io.InputStream;

/**
 * Access to packaged resources.
 */
public class ResourceUtil {

    /** Opens a res/raw resource; the caller reads and closes the stream. */
    public static InputStream readRaw(Context context, int rawRes) {
        return context.getResources().openRawResource(rawRes);
    }
}
