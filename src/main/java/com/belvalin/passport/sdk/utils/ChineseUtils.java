package com.belvalin.passport.sdk.utils;

import java.util.regex.Pattern;

/**
 * Checks of the text typed into the real-name forms.
 */
public final class ChineseUtils {

    /** Chinese characters, with a middle dot allowed between parts (e.g. "阿依·买买提"). */
    private static final Pattern CHINESE_NAME = Pattern.compile("^[\\u4e00-\\u9fa5]+(·[\\u4e00-\\u9fa5]+)*$");
    private static final Pattern DIGITS = Pattern.compile("^[0-9]+$");

    /** True when the text is made only of Chinese characters. */
    public static boolean isChineseText(String text) {
        return text != null && CHINESE_NAME.matcher(text).matches();
    }

    /** True when the text is made only of digits (a 15-digit ID number has no check letter). */
    public static boolean isValidText(String text) {
        return text != null && DIGITS.matcher(text).matches();
    }
}
