package com.valberia.protocol;

/**
 * Fills the checksum of a command packet in place: the last byte becomes the low 8 bits of the sum
 * of the bytes from index 2 up to the one before it.
 */
public class PacketEncoder {
    public static void encode(byte[] packet) {
        int sum = 0;
        for (int i = 2; i < packet.length - 1; i++) {
            sum += packet[i] & 0xFF;
        }
        packet[packet.length - 1] = (byte) sum;
    }
}
