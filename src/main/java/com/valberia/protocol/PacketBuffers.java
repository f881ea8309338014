/*
 * Groups three independent public lists of byte arrays. Callers add and remove entries directly,
 * with no synchronization.
 */
package com.valberia.protocol;

import java.util.ArrayList;

public class PacketBuffers {
    public ArrayList<byte[]> outgoing = new ArrayList<byte[]>();
    public ArrayList<byte[]> incoming = new ArrayList<byte[]>();
    public ArrayList<byte[]> acked = new ArrayList<byte[]>();

}
