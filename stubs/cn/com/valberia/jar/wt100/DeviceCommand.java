// Stand-in for the Valberia weight scale jar (cn.com.valberia.jar.wt100, a vendor jar no registry
// serves): the commands sent to the scale, in the framing described in cn.com.valberia.jar.MeterFrame.
//   0x01 set the time                payload year-2000, month, day, hour, minute, second;
//                                    answered by 0x81 with the scale's protocol version
//   0x02 send the stored weighings   payload the protocol version; answered by one 0x82 per
//                                    weighing, then 0x8F
//   0x03 delete the stored weighings answered by 0x83
package cn.com.valberia.jar.wt100;

import java.util.Calendar;

import cn.com.valberia.jar.MeterFrame;

public class DeviceCommand {

    static final int VERIFY_TIME = 0x01;
    static final int REQUEST_DATA = 0x02;
    static final int DELETE_DATA = 0x03;

    public static byte[] command_VerifyTime() {
        Calendar now = Calendar.getInstance();
        return MeterFrame.build(VERIFY_TIME,
                (byte) (now.get(Calendar.YEAR) - 2000),
                (byte) (now.get(Calendar.MONTH) + 1),
                (byte) now.get(Calendar.DAY_OF_MONTH),
                (byte) now.get(Calendar.HOUR_OF_DAY),
                (byte) now.get(Calendar.MINUTE),
                (byte) now.get(Calendar.SECOND));
    }

    /** version is the one the scale gave when the time was set (see DevicePackManager). */
    public static byte[] command_requestData(String version) {
        return MeterFrame.build(REQUEST_DATA, (byte) Integer.parseInt(version));
    }

    public static byte[] command_delData() {
        return MeterFrame.build(DELETE_DATA);
    }
}
