/*
 * Turns a device byte stream into typed frames and turns those frames into decoder state. A byte
 * from 0 to 127 with a nonzero frameLengths entry starts a frame. The following bytes must have
 * their high bit set, and a complete frame goes to handleFrame. handleFrame first restores the
 * true high bits from byte 1, then records date, time, counter, name, status, version, samples and
 * a running checksum, which a type 24 frame checks. All state lives in fields and persists across
 * parseStream calls, so a frame split over two reads still completes. Type 9 frames, and type 18
 * frames when version is 0, need current set by an earlier type 8 frame, or by a type 7 frame when
 * version is 0.
 */
package com.velraria.protocol.frame;

import android.util.Log;

import java.util.ArrayList;

public class FrameDecoder {
    static int firstMax = 100;
    static int firstMin = 0;
    static int secondMax = 254;
    static int secondMin = 0;
    static int thirdMax = 2200;
    static int thirdMin = 0;
    public static boolean active = false;

    int position;
    byte currentByte;
    boolean inFrame = false;
    /**
     * Replaced by an array of exactly the frame's length each time a frame starts.
     */
    byte[] frameBuffer = new byte[9];
    int frameIndex = 0;
    int frameLength = 0;
    /**
     * Sum of the unsigned bytes of every type 7, 9, 15 and 18 frame since the last type 24 frame.
     * Because bytes are added after restoreHighBits, byte 1 always contributes 0x80.
     */
    public int checksum = 0;

    private int year = 0;
    private byte month = 0;
    private byte day = 0;
    private byte hour = 0;
    private byte minute = 0;
    private byte second = 0;

    public int status = 0;//设备状态
    /**
     * Starts at 1, so DeviceRecords are only added to records after a type 14 frame sets the
     * version to 0.
     */
    public int version = 1;//设备协议的版本号

    public DeviceRecord previous;
    public DeviceRecord current;
    private int counter = 0;
    private String deviceName;
    public int lastCount = 0;
    public PacketList packetList = new PacketList();
    public ArrayList<DeviceRecord> records = new ArrayList<>();
    private int pendingCount = 0;

    /**
     * 帧类型 -> 帧长度
     */
    public static final int[] frameLengths = new int[128];

    static {
        // The index is the frame type byte and the value is the total frame length; 0 means the
        // byte cannot start a frame. For example, type 7 is 8 bytes, and type 24 is 4 bytes: type,
        // high-bit byte and two checksum bytes.
        int[] head = new int[]{0, 9, 9, 9, 9, 9, 4, 8, 8, 6, 4, 4, 2, 3, 3, 8, 3, 9, 8, 9, 9, 9, 5, 7, 4};
        System.arraycopy(head, 0, frameLengths, 0, head.length);
        frameLengths[123] = 9;
        frameLengths[124] = 9;
        frameLengths[125] = 9;
    }

    /**
     * Returns the code from the last frame completed during this call, or 0 if no frame completed.
     */
    public byte parseStream(byte[] bytes, int size) {
        position = 0;
        byte result = 0;
        while (position < size) {
            currentByte = bytes[position];
            if (inFrame) {
                // 帧内的后续字节最高位为1
                if (currentByte < 0) {
                    frameBuffer[frameIndex++] = currentByte;
                    if (frameIndex >= frameLength) {
                        inFrame = false;
                        result = handleFrame(frameBuffer);
                    }
                } else {
                    // A byte without its high bit drops the partial frame. That byte is then
                    // skipped rather than tested as a new frame start, because position advances
                    // past it.
                    inFrame = false;
                }
            } else if (currentByte >= 0 && frameLengths[currentByte] > 0) {
                inFrame = true;
                frameIndex = 0;
                frameLength = frameLengths[currentByte];
                frameBuffer = new byte[frameLength];
                frameBuffer[frameIndex++] = currentByte;
            }
            position++;
        }
        return result;
    }

    /**
     * Adds to the running total without resetting it; only the type 24 case clears checksum.
     */
    public void addChecksum(byte[] buffer) {
        int i = 0;
        int length = buffer.length;
        while (i < length) {
            checksum += buffer[i] & 255;
            i++;
        }
    }

    public byte handleFrame(byte[] buffer) {
        restoreHighBits(buffer);
        FrameLogger.dumpFrame(buffer);
        String name;
        switch (buffer[0]) {
            case 1:
                return (byte) 1;
            case 5:
                int[] buf = new int[6];
                for (int i = 0; i < 6; i++) {
                    // Bytes 2 to 7 become six code points of the name. A type 5 frame has 9 bytes,
                    // so these indexes are in range; trim removes padding spaces.
                    buf[i] = buffer[i + 2];
                    name = new String(buf, 0, 6);
                    deviceName = name.trim();
                }
                return (byte) 5;
            case 7:
                addChecksum(buffer);
                // The device sends the year minus 2000 in one byte.
                year = buffer[5] + 2000;
                month = buffer[6];
                day = buffer[7];
                if (version == 0) {
                    if (current != null) {
                        previous = current;
                    }
                    current = new DeviceRecord();
                    current.year = year;
                    current.month = month;
                    current.day = day;
                }
                return (byte) 7;
            case 8:
                // Reads bytes 4 to 7 as a little-endian 32-bit value. Bytes 0x10,0,0,0 give 16,
                // which becomes 4 under version 0 and 8 otherwise.
                counter = (buffer[4] & 255) | (buffer[5] & 255) << 8 | (buffer[6] & 255) << 16 | (buffer[7] & 255) << 24;
                if (version == 0) {
                    counter /= 4;

                } else {
                    counter /= 2;

                }
                lastCount = counter;
                // The new record replaces current without being moved to previous or records.
                current=new DeviceRecord();
                current.count = counter;
                return 8;
            case 9:
                addChecksum(buffer);
                // A type 9 frame is 6 bytes long, so bytes 2 to 5 are its whole payload.
                byte[] b = new byte[]{buffer[2],buffer[3],buffer[4],buffer[5]};
                current.samples.add(b);
                Log.e("*****", "****: 9");
                return (byte) 9;
            case 10:
                status = buffer[3];
                return (byte) 10;
            case 11:
                // Signed values of the codes PacketFactory puts in byte 2: -79 is 0xB1 (time), -78
                // is 0xB2 (date) and -82 is 0xAE (setting). A zero byte 3 returns the code itself;
                // a nonzero one returns '!', '"' or 0xA2. Unlisted codes return 0.
                switch (buffer[2]) {
                    case -79:
                        if (buffer[3] == 0) {
                            return buffer[2];
                        } else {
                            return (byte) '!';
                        }
                    case -78:
                        if (buffer[3] == 0) {
                            return buffer[2];
                        } else {
                            return (byte) '\"';
                        }
                    case -76:

                        break;
                    case -75:

                        break;
                    case -73:

                        break;
                    case -82:
                        if (buffer[3] == 0) {
                            break;
                        }
                        return (byte) -94;
                    default:
                        return 0;
                }
                return buffer[2];
            case 14:
                version = buffer[2];
                return 14;
            case 15:
                addChecksum(buffer);
                // Combines the date and time from the latest type 7 and 18 frames with two payload
                // bytes and the version into one 9-byte entry.
                byte[] param = new byte[]{(byte) (year - 2000), month, day, hour, minute, second, buffer[2], buffer[3], (byte) version};
                packetList.packets.add(param);
                return (byte) 15;
            case 18:
                addChecksum(buffer);
                hour = buffer[4];
                minute = buffer[5];
                second = buffer[6];
                if (version == 0) {
                    current.hour = hour;
                    current.minute = minute;
                    current.second = second;
                }
                return (byte) 18;
            case 22:
                return (byte) 22;
            case 24:
                if (version == 0) {
                    previous = current;
                    records.add(current);
                }
                // Compares the low checksum byte with buffer[3] and the high byte with buffer[2].
                // A checksum of 0x0312 matches only buffer[2]=0x03 and buffer[3]=0x12, and bits
                // above 16 are ignored. The total is reset whichever way the comparison goes.
                byte b1 = (byte) (checksum & 0xff);
                byte b2 = (byte) ((checksum >> 8) & 0xff);
                checksum = 0;
                byte b3 = (byte) (buffer[3] & 0xff);
                byte b4 = (byte) (buffer[2] & 0xff);
                if ((b1 == b3) && (b4 == b2)) {
                    return (byte) 24;
                } else {
                    return (byte) 35;
                }
        }
        return 0;
    }

    // 第二个字节保存后续各字节的最高位
    public static byte[] restoreHighBits(byte[] buffer){

        // Bit (i-2) of byte 1 is the real high bit of byte i. Shifting it left by 9-i moves it to
        // bit 7, and OR 0x7F keeps the low bits. With byte 1 at 0x81, byte 2 at 0xA5 stays 0xA5,
        // while byte 3 at 0x85 becomes 0x05.
        int len = FrameDecoder.frameLengths[buffer[0]];
        for (int i = 2; i < len; i++) {
            buffer[i] &= buffer[1] << 9 - i | 0x7F;
        }
        buffer[1] = (byte) 0x80;
        return buffer;
    }

    /**
     * The inverse of restoreHighBits: it moves each byte's bit 7 into bit (i-2) of byte 1, then
     * forces bit 7 on so no byte looks like a frame start. It changes the array in place, returns
     * null for null, and needs the array to be at least as long as the table entry for its type.
     */
    public static byte[] packHighBits(byte[] buffer) {
        byte[] buf = buffer;
        if (buffer == null) {
            buf = null;
        } else {
            int len = FrameDecoder.frameLengths[buffer[0]];
            if (len > 0) {
                buf[1] = (byte) 0x80;
                for (int i = 2; i < len; i++) {
                    buf[1] = (byte) (((byte) (buf[1] | (byte) ((buf[i] & 0x80) >> (9 - i))) & 0xFF));
                    buf[i] |= (byte) 0x80;
                }
            }
        }
        return buf;
    }
}
