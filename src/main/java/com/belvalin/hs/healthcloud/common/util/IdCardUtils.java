package com.belvalin.hs.healthcloud.common.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Input checks and display masks: resident ID numbers (GB 11643), mobile numbers, passwords and
 * numbers, plus a few small helpers (current time, measuring period, file name of a url).
 */
public class IdCardUtils {

    /** Weights of the first 17 digits of an 18-digit ID number. */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /** Check character for (weighted sum mod 11). */
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /** Mainland mobile number: 11 digits starting with 13-19. */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /** 8 to 20 visible ASCII characters, with at least one letter and one digit. */
    private static final Pattern PASSWORD = Pattern.compile("^(?=.*[0-9])(?=.*[A-Za-z])[\\x21-\\x7E]{8,20}$");
    private static final Pattern NUMBER = Pattern.compile("^-?\\d+(\\.\\d+)?$");
    private static final Pattern DIGITS = Pattern.compile("^\\d+$");

    /** Passwords known from leaked password lists; matched ignoring case. */
    private static final String[] LEAKED_PASSWORDS = {
            "password1", "password123", "passw0rd", "qwerty123", "qwertyuiop1", "abc12345",
            "abcd1234", "abc123456", "a1234567", "a12345678", "a123456789", "aa123456",
            "aa12345678", "1234qwer", "1qaz2wsx", "1q2w3e4r", "1q2w3e4r5t", "qwer1234", "asdf1234",
            "zxcv1234", "12345678a", "123456789a", "12345abc", "woaini1314", "iloveyou1",
            "admin123", "admin888", "root1234", "test1234", "p@ssw0rd", "abc@1234", "abc!1234",
            "welcome1", "letmein1", "qq123456", "wang1234", "zhang123", "li123456", "z123456789",
            "q1w2e3r4"
    };

    /**
     * Age in whole years of the holder of a 15- or 18-digit ID number, or -1 when the number is
     * not valid (format, birth date, or the check character of an 18-digit number, 'X' upper case).
     */
    public static int getAge(String idCard) {
        if (idCard == null) {
            return -1;
        }
        String birth;
        if (idCard.length() == 18) {
            for (int i = 0; i < 17; i++) {
                if (!Character.isDigit(idCard.charAt(i))) {
                    return -1;
                }
            }
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
            }
            if (idCard.charAt(17) != CHECK_CODES[sum % 11]) {
                return -1;
            }
            birth = idCard.substring(6, 14);
        } else if (idCard.length() == 15) {
            if (!DIGITS.matcher(idCard).matches()) {
                return -1;
            }
            birth = "19" + idCard.substring(6, 12);
        } else {
            return -1;
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        format.setLenient(false);
        Date birthday;
        try {
            birthday = format.parse(birth);
        } catch (ParseException e) {
            return -1;
        }
        Calendar born = Calendar.getInstance();
        born.setTime(birthday);
        Calendar now = Calendar.getInstance();
        if (born.after(now) || born.get(Calendar.YEAR) < 1900) {
            return -1;
        }
        int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == born.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    public static boolean isMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    /**
     * Password rule (see R.string.password_invalidate): 8 to 20 characters of letters, digits and
     * ASCII symbols, containing at least one letter and one digit.
     */
    public static boolean isPassword(String pwd) {
        return pwd != null && PASSWORD.matcher(pwd).matches();
    }

    /** True for passwords that appear in leaked password lists (ignoring case). */
    public static boolean isLeakedPassword(String pwd) {
        for (String leaked : LEAKED_PASSWORDS) {
            if (leaked.equalsIgnoreCase(pwd)) {
                return true;
            }
        }
        return false;
    }

    /** A decimal number such as "31.2304" or "-12". */
    public static boolean isNumber(String text) {
        return text != null && NUMBER.matcher(text).matches();
    }

    /** Digits only, such as "1024". */
    public static boolean isNumeric(String text) {
        return text != null && DIGITS.matcher(text).matches();
    }

    /**
     * Keeps keepStart leading and keepEnd trailing characters and replaces the rest with '*'.
     * Text too short to hide anything is returned unchanged.
     */
    public static String mask(String text, int keepStart, int keepEnd) {
        if (text == null || text.length() <= keepStart + keepEnd) {
            return text;
        }
        StringBuilder builder = new StringBuilder(text.substring(0, keepStart));
        for (int i = keepStart; i < text.length() - keepEnd; i++) {
            builder.append('*');
        }
        builder.append(text.substring(text.length() - keepEnd));
        return builder.toString();
    }

    /** "310101199001011234" → "3****************4". */
    public static String maskIdCard(String idCard) {
        return mask(idCard, 1, 1);
    }

    /** "13812345678" → "138****5678". */
    public static String maskMobile(String mobile) {
        return mask(mobile, 3, 4);
    }

    /** Every character but the last is hidden: "张三" → "*三", "欧阳娜娜" → "***娜". */
    public static String maskName(String name) {
        return mask(name, 0, 1);
    }

    /** "13812345678" → "138 1234 5678", the grouping used by the phone input fields. */
    public static String formatMobile(String mobile) {
        if (mobile == null || mobile.length() <= 3) {
            return mobile;
        }
        if (mobile.length() <= 7) {
            return mobile.substring(0, 3) + " " + mobile.substring(3);
        }
        return mobile.substring(0, 3) + " " + mobile.substring(3, 7) + " " + mobile.substring(7);
    }

    /** Hex MD5 of the text, used as a file name for a url. */
    public static String encode(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(text.hashCode());
        } catch (java.io.UnsupportedEncodingException e) {
            return String.valueOf(text.hashCode());
        }
    }

    /** The current time of day as "HH:mm:ss". */
    public static String getCurrentTime() {
        return new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /**
     * Blood sugar period (BloodSugarTiming code) for the current time of day: 00-05 凌晨 (7),
     * 05-08 早餐前 (0), 08-10 早餐后 (1), 10-12 午餐前 (2), 12-15 午餐后 (3), 15-18 晚餐前 (4),
     * 18-21 晚餐后 (5), 21-24 睡前 (6).
     */
    public static Integer getCurrentTestPeriod() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hour < 5) {
            return 7;
        } else if (hour < 8) {
            return 0;
        } else if (hour < 10) {
            return 1;
        } else if (hour < 12) {
            return 2;
        } else if (hour < 15) {
            return 3;
        } else if (hour < 18) {
            return 4;
        } else if (hour < 21) {
            return 5;
        }
        return 6;
    }
}
