package com.dalvavex.szt.util;

import android.util.Base64;

/**
 * Image bytes to and from Base64 text.
 */
public class Base64ImgUtil {

    /** The bytes as Base64 without line breaks, or null for null. */
    public static String GetImageStr(byte[] data) {
        if (data == null) {
            return null;
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** The bytes of Base64 text, or null for null or invalid text. */
    public static byte[] GenerateImageByte(String imgStr) {
        if (imgStr == null) {
            return null;
        }
        try {
            return Base64.decode(imgStr, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
