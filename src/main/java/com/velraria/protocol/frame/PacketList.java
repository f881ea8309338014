package com.velraria.protocol.frame;

import java.util.ArrayList;

/**
 * Holds the 9-byte entries that FrameDecoder appends for each type 15 frame.
 */
public class PacketList {
    public ArrayList<byte[]> packets = new ArrayList();
}
