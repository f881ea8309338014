package com.belvalin.hs.healthcloud.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date text formatting.
 */
public class DateUtil {

    private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Re-formats a "yyyy-MM-dd HH:mm:ss" date text with pattern. Text that cannot be parsed is
     * returned unchanged.
     */
    public static String formatDate(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA)
                    .format(new SimpleDateFormat(DEFAULT_PATTERN, Locale.CHINA).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}
