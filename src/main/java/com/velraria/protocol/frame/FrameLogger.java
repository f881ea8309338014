/*
 * Logs a decoded frame as hex, with bytes 0 to 2 on the first line and seven bytes per line after
 * that. Negative bytes print sign-extended because they are not masked.
 */
package com.velraria.protocol.frame;

import android.util.Log;

public class FrameLogger {
    public static void dumpFrame(byte[] frame) {
        Log.i("***********************","************************");
        String buffer = "";
        for (int i = 0; i < frame.length; i++) {
            if (i >= 3) {
                if ((i - 2) % 7 == 1) {
                    Log.i("Data", buffer);
                    buffer = "";
                }
            }
            buffer += " " + Integer.toHexString(frame[i]);
        }
        Log.i("Data", buffer);
        Log.i("***********************","************************");
    }
}
