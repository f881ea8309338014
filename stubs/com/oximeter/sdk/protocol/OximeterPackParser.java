// Stand-in for the oximeter protocol SDK (com.oximeter.sdk.protocol, a vendor jar no registry
// serves): reads the oximeter's byte stream.
// The protocol is the one the app's own com.velraria.protocol.frame.FrameDecoder decodes, so the
// stand-in hands the bytes to a FrameDecoder. Its data records (year-2000, month, day, hour, minute,
// second, SpO2, pulse rate, version) are shared as packetList.dataList.
package com.oximeter.sdk.protocol;

import com.velraria.protocol.frame.FrameDecoder;

public class OximeterPackParser {

    private final FrameDecoder decoder = new FrameDecoder();

    public final PacketList packetList = new PacketList(decoder.packetList.packets);

    /**
     * Parses size bytes (frames may be split between calls) and returns the code of the last frame
     * completed in this call, or 0: 0xB2/0xB1/0xAE acknowledge date, time and delete, 0x18 ends the
     * data with a good checksum and 0x23 with a bad one.
     */
    public byte parseStream(byte[] bytes, int size) {
        return decoder.parseStream(bytes, size);
    }

    /** Moves bit 7 of the data bytes into byte 1 and sets bit 7 on them, in place. */
    public static byte[] packHighBits(byte[] packet) {
        return FrameDecoder.packHighBits(packet);
    }
}
