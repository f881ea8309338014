// Stand-in for the utility package of the FaceFR liveness SDK (com.x.util, a vendor jar no registry
// serves): bitmap helpers.
package com.x.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BmpUtil {

    /** The bitmap as JPEG bytes at full quality. */
    public static byte[] Bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }
}
