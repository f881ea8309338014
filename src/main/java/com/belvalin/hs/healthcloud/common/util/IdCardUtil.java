package com.belvalin.hs.healthcloud.common.util;

/**
 * Short name used by the verification screens; the rules live in IdCardUtils.
 */
public class IdCardUtil {

    /** True for a valid 15- or 18-digit ID number ('X' upper case). */
    public static boolean isValid(String idCard) {
        return IdCardUtils.getAge(idCard) != -1;
    }
}
