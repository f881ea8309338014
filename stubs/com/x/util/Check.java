// Stand-in for the utility package of the FaceFR liveness SDK (com.x.util, a vendor jar no registry
// serves): value checks.
package com.x.util;

public class Check {

    /** True when the string is null or empty. */
    public static boolean IsStringNULL(String s) {
        return s == null || s.length() == 0;
    }
}
