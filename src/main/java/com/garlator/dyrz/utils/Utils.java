package com.garlator.dyrz.utils;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Text for a "verify" value other than 1 (1 means the details were checked) in a server answer.
     */
    public static String getVerifyErrInfo(int verify) {
        return "认证信息核验未通过(" + verify + ")";
    }

    /** The current time as yyyyMMddHHmmss, the time part of the eID challenge. */
    public static String getBizTime() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
    }

    /** 16 random decimal digits. */
    public static String getRandom16Number() {
        StringBuilder digits = new StringBuilder(16);
        for (int i = 0; i < 16; i++) {
            digits.append(RANDOM.nextInt(10));
        }
        return digits.toString();
    }
}
