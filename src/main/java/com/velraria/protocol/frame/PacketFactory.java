/*
 * Builds outgoing frames of type 0x7D, which is 125, a 9-byte type in FrameDecoder.frameLengths.
 * Byte 2 carries a command code and byte 1 holds 0x80, the form packHighBits starts from. Fields
 * not assigned stay 0. The time and date builders read the local clock through Calendar. The
 * interval and setting builders return a fixed 5-byte frame for one flag value and ignore their
 * int argument in that case.
 */
package com.velraria.protocol.frame;

import java.util.Calendar;

public class PacketFactory {
	/**
	 * 时间包   {0x7d,0x80,0xb2,0x20,年,月,日,week}
	 */
	public static byte[] buildDatePacket() {
		Calendar now = Calendar.getInstance();
		int fYearTemp = now.get(Calendar.YEAR) - 2000;
		int fMonthTemp = now.get(Calendar.MONTH) + 1;
		int fDayTemp = now.get(Calendar.DAY_OF_MONTH);
		// DAY_OF_WEEK is 1 for Sunday, so subtracting 1 gives 0 for Sunday through 6 for Saturday.
		int fWeekDayTemp = now.get(Calendar.DAY_OF_WEEK) - 1;
		byte[] fResult = new byte[9];
		fResult[0] = (byte) 0x7d;
		fResult[1] = (byte) 0x80;
		fResult[2] = (byte) 0xb2;

		fResult[3] = (byte) 0x20;
		fResult[4] = (byte) fYearTemp;
		fResult[5] = (byte) fMonthTemp;
		fResult[6] = (byte) fDayTemp;
		fResult[7] = (byte) fWeekDayTemp;
		return fResult;
	}

	public static byte[] buildIntervalPacket(int interval, boolean isAuto) {

		byte[] fResult;
		if (isAuto) {
			fResult = new byte[9];
			fResult[0] = (byte) 0x7d;
			fResult[1] = (byte) 0x80;
			fResult[2] = (byte) 0xa6;
			// Only the low 8 bits are kept, so 300 becomes 44; byte 3 stays 0.
			fResult[4] = (byte) interval;
			return fResult;
		} else {
			// In this branch the interval argument is not used.
			return new byte[]{(byte) 0x7d, (byte) 0x81, (byte) 0xa6, (byte) 0xff, (byte) 0xff};
		}
	}

	public static byte[] buildTimePacket() {

		Calendar now = Calendar.getInstance();
		int fHourTemp = now.get(Calendar.HOUR_OF_DAY);
		int fMinTemp = now.get(Calendar.MINUTE);
		int fSecTemp = now.get(Calendar.SECOND);
		byte[] fResult = new byte[9];
		fResult[0] = (byte) 0x7d;
		fResult[1] = (byte) 0x80;
		fResult[2] = (byte) 0xb1;

		// Bytes 3 to 5 hold the 24-hour hour, minute and second; bytes 6 to 8 stay 0.
		fResult[3] = (byte) fHourTemp;
		fResult[4] = (byte) fMinTemp;
		fResult[5] = (byte) fSecTemp;
		return fResult;
	}

	public static byte[] buildSettingPacket(int voice, boolean duoyu) {
		byte[] fResult;
		if (duoyu) {
			// In this branch voice is ignored and a fixed frame is returned.
			fResult = new byte[]{(byte) 0x7d, (byte) 0x81, (byte) 0xae, (byte) 0xff, (byte) 0xff};
		} else {
			fResult = new byte[9];
			fResult[0] = (byte) 0x7d;
			fResult[1] = (byte) 0x80;
			fResult[2] = (byte) 0xae;
			fResult[4] = (byte) voice;
		}
		return fResult;
	}
}
