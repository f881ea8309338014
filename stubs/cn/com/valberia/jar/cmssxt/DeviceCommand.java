// Stand-in for the Valberia glucose meter jar (cn.com.valberia.jar.cmssxt, a vendor jar no registry
// serves): the commands sent to the meter, in the framing described in cn.com.valberia.jar.MeterFrame.
//   0x01 read the meter id          answered by 0x81
//   0x02 set the time (to minutes)  payload year-2000, month, day, hour, minute; answered by 0x82
//   0x03 set the time (to seconds)  payload as 0x02 plus second; answered by 0x83
//   0x04 send the stored readings   answered by one 0x84 per reading, then 0x8F
//   0x05 delete the stored readings answered by 0x85
package cn.com.valberia.jar.cmssxt;

import java.util.Calendar;

import cn.com.valberia.jar.MeterFrame;

public class DeviceCommand {

    static final int READ_ID = 0x01;
    static final int VERIFY_TIME = 0x02;
    static final int VERIFY_TIME_SS = 0x03;
    static final int REQUEST_DATA = 0x04;
    static final int DELETE_DATA = 0x05;

    public static byte[] command_ReadID() {
        return MeterFrame.build(READ_ID);
    }

    public static byte[] command_VerifyTime() {
        Calendar now = Calendar.getInstance();
        return MeterFrame.build(VERIFY_TIME,
                (byte) (now.get(Calendar.YEAR) - 2000),
                (byte) (now.get(Calendar.MONTH) + 1),
                (byte) now.get(Calendar.DAY_OF_MONTH),
                (byte) now.get(Calendar.HOUR_OF_DAY),
                (byte) now.get(Calendar.MINUTE));
    }

    public static byte[] command_VerifyTimeSS() {
        Calendar now = Calendar.getInstance();
        return MeterFrame.build(VERIFY_TIME_SS,
                (byte) (now.get(Calendar.YEAR) - 2000),
                (byte) (now.get(Calendar.MONTH) + 1),
                (byte) now.get(Calendar.DAY_OF_MONTH),
                (byte) now.get(Calendar.HOUR_OF_DAY),
                (byte) now.get(Calendar.MINUTE),
                (byte) now.get(Calendar.SECOND));
    }

    public static byte[] command_requestData() {
        return MeterFrame.build(REQUEST_DATA);
    }

    public static byte[] command_delData() {
        return MeterFrame.build(DELETE_DATA);
    }
}
