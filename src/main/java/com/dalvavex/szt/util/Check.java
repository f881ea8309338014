package com.dalvavex.szt.util;

/**
 * Value checks.
 */
public class Check {

    /** The text as an int, or 0 when it is not a number. */
    public static int IsNum(String str) {
        try {
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
