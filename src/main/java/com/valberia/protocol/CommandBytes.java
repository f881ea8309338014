/*
 * Static byte constants and builders for fixed command packets. Each builder allocates a new array
 * on every call, so callers may change the result freely. buildCurrentTimePacket fills its fields
 * from the local clock through Calendar, then hands the array to PacketEncoder.encode before
 * returning it. The shared headerBytes array and the cmd constants are public and not final, so
 * any caller can reassign them.
 */
package com.valberia.protocol;

import java.util.Calendar;

public class CommandBytes {
    public static byte[] headerBytes= { 0x43, 0x42, 0x02, (byte)0xFF, 0x04, 0x00, };

    public static byte cmdAck = 0x14;
    public static byte cmdSync = 0x11;
    public static byte cmdQuery = 0x12;
    public static byte cmdReset = 0x13;

    public static byte cmdRead = 0x24;
    public static byte cmdWrite = 0x21;
    public static byte cmdSet = 0x22;
    public static byte cmdGet = 0x23;
    public static byte cmdErase = 0x28;
    public static byte cmdLock = 0x25;
    public static byte cmdUnlock = 0x26;
    public static byte cmdFlush = 0x27;
    public static byte cmdPing = 0x18;

    public static byte cmdInfo = 0x15;
    public static byte cmdStatus = 0x16;
    public static byte cmdConfig = 0x17;

    /**
     * Returns a new 4-byte packet with fixed contents.
     */
    public static byte[] buildHandshake(){
        byte[] data = new byte[4];
        data[0] = 0x4A;
        data[1] = 0x46;
        data[2] = 0x01;
        data[3] = 0x00;
        return data;
    }
    public static byte[] buildProbe(){
        return  new byte[]{0x42,(byte)0x8F,(byte)0xFF,(byte)0xFE,(byte)0xFD,(byte)0xFC,};
    }

    /**
     * Only indexes 0 to 4 are set, so the sixth byte stays at Java's default of 0.
     */
    public static byte[]buildInitPacket(){
        byte[] data = new byte[6];
        data[0] = 0x43;
        data[1] = 0x42;
        data[2] = 0x01;
        data[3] = 0x07;
        data[4] = 0x05;
        return data;
    }

    /**
     * Bytes 3 to 8 are year minus 2000, month 1-12, day, 24-hour hour, minute and second. Byte 9
     * is 0 before PacketEncoder.encode, and the same array is returned.
     */
    public static byte[] buildCurrentTimePacket(){
        Calendar now = Calendar.getInstance();
        int yearTemp = now.get(Calendar.YEAR)-2000;
        // Calendar.MONTH counts from zero, so adding 1 makes January 1 and December 12.
        int monthTemp = now.get(Calendar.MONTH)+1;
        int dayTemp = now.get(Calendar.DAY_OF_MONTH);
        int hourTemp = now.get(Calendar.HOUR_OF_DAY);
        int minTemp = now.get(Calendar.MINUTE);
        int sTemp = now.get(Calendar.SECOND);

        // Ten bytes: three leading marker bytes, six time fields and one trailing byte that is
        // still 0 when encode is called.
        byte[] result = new byte[3+7];
        result[0] = 0x4C;
        result[1] = 0x42;
        result[2] = (byte)0x80;
        // Each field is cast to a byte, which keeps only its low 8 bits; all of these values fit
        // in that range.
        result[3] = (byte)yearTemp;
        result[4] = (byte)monthTemp;
        result[5] = (byte)dayTemp;
        result[6] = (byte)hourTemp;
        result[7] = (byte)minTemp;
        result[8] = (byte)sTemp;
        PacketEncoder.encode(result);
        return result;
    }

    /**
     * Uses the same layout as buildInitPacket, but byte 2 is 0x03 and byte 4 is 0x02; the last
     * byte is left 0.
     */
    public static byte[] buildQueryPacket(){
        byte[] data = new byte[6];
        data[0] = 0x43;
        data[1] = 0x42;
        data[2] = 0x03;
        data[3]= 0x07;
        data[4] = 0x02;
        return data;
    }

}
