// Stand-in for the Valberia weight scale jar (cn.com.valberia.jar.wt100, a vendor jar no registry
// serves): reads the scale's replies, in the framing described in cn.com.valberia.jar.MeterFrame.
//   0x81 time set     payload: the protocol version                  -> result 3, "version"
//   0x82 a weighing   payload: year-2000, month, day, hour, minute, second, weight low, weight high
//                     (0.01 kg); added to m_DeviceDatas                -> result 0
//   0x8F              all weighings sent -> result 2, or 6 when there was none
//   0x83              the weighings are deleted                      -> result 5
package cn.com.valberia.jar.wt100;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import cn.com.valberia.jar.MeterFrame;

public class DevicePackManager {

    /** Result: the stored weighings have arrived (they are in m_DeviceDatas). */
    static final int RESULT_DATA = 2;
    /** Result: the scale took the time; "version" holds its protocol version. */
    static final int RESULT_TIME_SET = 3;
    /** Result: the scale deleted its weighings. */
    static final int RESULT_DELETED = 5;
    /** Result: the scale had no weighings. */
    static final int RESULT_NO_DATA = 6;

    public ArrayList<WTDeviceDataJar> m_DeviceDatas = new ArrayList<WTDeviceDataJar>();

    private final MeterFrame.Reader reader = new MeterFrame.Reader();
    private String version;

    /**
     * Reads size bytes (a reply may be split between calls). The map's "result" is the result of the
     * last reply they completed, or "0" when none completed or it needs no action; "version" is the
     * scale's protocol version once the time has been set.
     */
    public Map<String, String> arrangeMessage(byte[] bytes, int size) {
        int result = 0;
        for (MeterFrame frame : reader.feed(bytes, size)) {
            result = handle(frame);
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("result", String.valueOf(result));
        if (version != null) {
            map.put("version", version);
        }
        return map;
    }

    private int handle(MeterFrame frame) {
        byte[] p = frame.payload;
        switch (frame.type) {
            case 0x81:
                version = String.valueOf(p[0] & 0xFF);
                return RESULT_TIME_SET;
            case 0x82:
                WTDeviceDataJar data = new WTDeviceDataJar();
                data.m_iYear = p[0];
                data.m_iMonth = p[1];
                data.m_iDay = p[2];
                data.m_iHour = p[3];
                data.m_iMinute = p[4];
                data.m_iSecond = p[5];
                data.mResult_L = p[6];
                data.mResult_H = p[7];
                m_DeviceDatas.add(data);
                return 0;
            case 0x8F:
                return m_DeviceDatas.isEmpty() ? RESULT_NO_DATA : RESULT_DATA;
            case 0x83:
                return RESULT_DELETED;
            default:
                return 0;
        }
    }
}
