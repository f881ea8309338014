/*
 * Writes byte arrays to the Android log as space-separated hex, either grouped per frame or as one
 * line of a given length.
 */
package com.valberia.protocol;

import android.util.Log;

public class HexDumper {
    public static void logFrame(byte[] packet) {
        Log.i("***********************","************************");
        String buffer = "";
        for(int i=0;i<packet.length;i++){
            // Flushes before indexes 3, 10 and 17, so the first line holds bytes 0 to 2 and later
            // lines hold seven bytes each.
            if(i>=3){
                if((i-2)%7==1){
                    Log.i("Data",buffer);
                    buffer = "";
                }
            }
            // The byte is not masked, so negative bytes print sign-extended: 0xFF shows as
            // ffffffff.
            buffer += " " +Integer.toHexString(packet[i]);
        }
        Log.i("Data",buffer);
        Log.i("***********************","************************");
    }
    public static void logBytes(byte[] packet,int size) {
        String buffer = "";
        int i;
        // Masking with 0xFF makes 0xFF print as ff. size must not exceed packet.length.
        for(i=0;i<size;i++)
            buffer += " " +Integer.toHexString((packet[i] & 0xFF));
        Log.i("Data",buffer);
    }
}
