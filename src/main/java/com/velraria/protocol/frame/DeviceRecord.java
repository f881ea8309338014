package com.velraria.protocol.frame;

import java.util.ArrayList;
import java.util.List;

/**
 * One record read by FrameDecoder: its date and time, the sample count from a type 8 frame, and the
 * 4-byte samples of the type 9 frames that follow.
 */
public class DeviceRecord {
    public int year;
    public byte month;
    public byte day;
    public byte hour;
    public byte minute;
    public byte second;
    public int count;
    public List<byte[]> samples = new ArrayList<>();
}
