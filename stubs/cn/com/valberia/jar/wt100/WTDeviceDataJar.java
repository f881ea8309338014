// Stand-in for the Valberia weight scale jar (cn.com.valberia.jar.wt100, a vendor jar no registry
// serves): one stored weighing.
package cn.com.valberia.jar.wt100;

public class WTDeviceDataJar {

    /** Year minus 2000. */
    public byte m_iYear;
    public byte m_iMonth;
    public byte m_iDay;
    public byte m_iHour;
    public byte m_iMinute;
    public byte m_iSecond;
    /** The weight in 0.01 kg as a 16-bit value: low byte, then high byte. */
    public byte mResult_L;
    public byte mResult_H;
}
