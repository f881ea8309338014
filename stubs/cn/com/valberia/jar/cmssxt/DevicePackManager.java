// Stand-in for the Valberia glucose meter jar (cn.com.valberia.jar.cmssxt, a vendor jar no registry
// serves): reads the meter's replies, in the framing described in cn.com.valberia.jar.MeterFrame.
//   0x81 meter id    payload: id bytes, then the time format (0 to minutes, 1 to seconds) -> 8 or 9
//   0x82, 0x83       the time is set                                                       -> 3
//   0x84 a reading   payload: year-2000, month, day, hour, minute, second, value in 0.1 mmol/L
//                    (2 bytes, high first); added to m_DeviceDatas                          -> 0
//   0x8F             all readings sent                                                     -> 1
//   0x85             the readings are deleted                                              -> 5
package cn.com.valberia.jar.cmssxt;

import java.util.ArrayList;
import java.util.Locale;

import cn.com.valberia.jar.MeterFrame;

public class DevicePackManager {

    /** Result: all stored readings have arrived (they are in m_DeviceDatas). */
    static final int RESULT_DATA = 1;
    /** Result: the meter took the time. */
    static final int RESULT_TIME_SET = 3;
    /** Result: the meter deleted its readings. */
    static final int RESULT_DELETED = 5;
    /** Result: the meter id arrived; set the time to minutes (command_VerifyTime). */
    static final int RESULT_ID_TIME = 8;
    /** Result: the meter id arrived; set the time to seconds (command_VerifyTimeSS). */
    static final int RESULT_ID_TIME_SS = 9;

    public ArrayList<CmssxtDataJar> m_DeviceDatas = new ArrayList<CmssxtDataJar>();

    private final MeterFrame.Reader reader = new MeterFrame.Reader();

    /**
     * Reads size bytes (a reply may be split between calls) and returns the result of the last reply
     * they completed, or 0 when none completed or it needs no action.
     */
    public int arrangeMessage(byte[] bytes, int size) {
        int result = 0;
        for (MeterFrame frame : reader.feed(bytes, size)) {
            result = handle(frame);
        }
        return result;
    }

    private int handle(MeterFrame frame) {
        byte[] p = frame.payload;
        switch (frame.type) {
            case 0x81:
                return p.length > 0 && p[p.length - 1] == 1 ? RESULT_ID_TIME_SS : RESULT_ID_TIME;
            case 0x82:
            case 0x83:
                return RESULT_TIME_SET;
            case 0x84:
                CmssxtDataJar data = new CmssxtDataJar();
                data.m_saveDate = String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d",
                        2000 + p[0], p[1], p[2], p[3], p[4], p[5]);
                data.m_data = (((p[6] & 0xFF) << 8) | (p[7] & 0xFF)) / 10.0;
                m_DeviceDatas.add(data);
                return 0;
            case 0x8F:
                return RESULT_DATA;
            case 0x85:
                return RESULT_DELETED;
            default:
                return 0;
        }
    }
}
