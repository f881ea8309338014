package com.valberia.protocol;

import java.util.ArrayList;

/**
 * Reads the blood pressure meter's replies. The first byte of a reply is its code: 0x48 handshake,
 * 0x30 time confirmed, 0x40 time set, 0x46 data, 0x50 deleted. A data reply carries a record count
 * in byte 1 and then that many 11-byte records (systolic high and low byte, diastolic, pulse, one
 * unused byte, then year-since-2000, month, day, hour, minute and second).
 */
public class ValberiaBpParser {
    public static final int RECORD_LENGTH = 11;

    public static class Data {
        public ArrayList<byte[]> records = new ArrayList<byte[]>();
    }

    public Data data = new Data();

    /**
     * commandType is the last command sent (0 probe, 1 init, 3 time, 5 query): a reply that command
     * does not expect is ignored and gives -1, as does an empty read.
     */
    public int parse(byte[] buf, int count, int commandType) {
        if (count <= 0) {
            return -1;
        }
        int code = buf[0] & 0xFF;
        if (!expects(commandType, code)) {
            return -1;
        }
        if (code == 0x46) {
            data.records = new ArrayList<byte[]>();
            int n = count > 1 ? buf[1] & 0xFF : 0;
            for (int i = 0; i < n && 2 + (i + 1) * RECORD_LENGTH <= count; i++) {
                byte[] record = new byte[RECORD_LENGTH];
                System.arraycopy(buf, 2 + i * RECORD_LENGTH, record, 0, RECORD_LENGTH);
                data.records.add(record);
            }
        }
        return code;
    }

    private static boolean expects(int commandType, int code) {
        switch (commandType) {
            case 0:
                return code == 0x48;
            case 1:
                return code == 0x46;
            case 3:
                return code == 0x30 || code == 0x40;
            case 5:
                return code == 0x50;
            default:
                return false;
        }
    }
}
