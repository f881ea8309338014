// Stand-in for the oximeter protocol SDK (com.oximeter.sdk.protocol, a vendor jar no registry
// serves): the command packets sent to the oximeter.
// The app's own com.velraria.protocol.frame package holds this same protocol (the same four command
// builders, the same acknowledgement codes 0xB2/0xB1/0xAE, the 0x18/0x23 end-of-data codes and the
// same 9-byte data records), so the stand-in hands the work to it.
package com.oximeter.sdk.protocol;

import com.velraria.protocol.frame.PacketFactory;

public class OximeterCommand {

    /** Sets the device date; answered by 0xB2. Needs packHighBits before it is sent. */
    public static byte[] buildDatePacket() {
        return PacketFactory.buildDatePacket();
    }

    /** Sets the device time; answered by 0xB1. Needs packHighBits before it is sent. */
    public static byte[] buildTimePacket() {
        return PacketFactory.buildTimePacket();
    }

    public static byte[] buildIntervalPacket(int interval, boolean isAuto) {
        return PacketFactory.buildIntervalPacket(interval, isAuto);
    }

    /** With (0, true) this is the delete command, answered by 0xAE. */
    public static byte[] buildSettingPacket(int voice, boolean isDelete) {
        return PacketFactory.buildSettingPacket(voice, isDelete);
    }
}
