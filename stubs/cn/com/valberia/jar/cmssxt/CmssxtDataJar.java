// Stand-in for the Valberia glucose meter jar (cn.com.valberia.jar.cmssxt, a vendor jar no registry
// serves): one stored reading.
package cn.com.valberia.jar.cmssxt;

public class CmssxtDataJar {

    /** When it was measured, "yyyy-MM-dd HH:mm:ss". */
    public String m_saveDate;
    /** The glucose value in mmol/L. */
    public double m_data;
}
