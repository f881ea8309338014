// Stand-in for the oximeter protocol SDK (com.oximeter.sdk.protocol, a vendor jar no registry
// serves): the data records read so far, 9 bytes each.
package com.oximeter.sdk.protocol;

import java.util.ArrayList;

public class PacketList {

    public final ArrayList<byte[]> dataList;

    PacketList(ArrayList<byte[]> dataList) {
        this.dataList = dataList;
    }
}
