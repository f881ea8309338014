/*
 * Checks three input rules of IdCardUtils as these cases show: getAge reads the birth date from an
 * 18-character ID number and returns -1 when the length, the check character or the month is
 * wrong; isMobile wants eleven digits starting with 1; isPassword wants 8 to 20 characters that
 * mix letters and digits.
 */
package com.belvalin.hs.healthcloud.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import org.junit.Test;

/** The ID number, mobile and password rules the sign-in, registration and verification screens check. */
public class IdCardUtilsTest {

    @Test
    public void idNumberNeedsItsCheckDigitAndGivesTheAge() {
        // A birthday on the first day of the year has already passed on every day, so the age is
        // the plain difference of years.
        int age = Calendar.getInstance().get(Calendar.YEAR) - 1990; // born 1990-01-01
        assertEquals(age, IdCardUtils.getAge("110101199001010015"));
        // For a birthday on the year's last day, the birthday is still to come on every other day,
        // so one year is taken off except on that day.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 1949 - (isLastDayOfYear() ? 0 : 1),
                IdCardUtils.getAge("11010519491231002X"));
        // This is the same number with the last character X changed to 1, so the check character
        // no longer matches and -1 is expected.
        assertEquals(-1, IdCardUtils.getAge("110105194912310021"));
        // The number is one character short of 18.
        assertEquals(-1, IdCardUtils.getAge("11010519491231002"));
        // The month field is 13.
        assertEquals(-1, IdCardUtils.getAge("11010519491331002X"));
    }

    /**
     * True only on the 31st of December, the one day on which the 1949 birthday has already come
     * this year.
     */
    private static boolean isLastDayOfYear() {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.MONTH) == Calendar.DECEMBER && now.get(Calendar.DAY_OF_MONTH) == 31;
    }

    @Test
    public void mobileIsElevenDigitsStartingWithOne() {
        assertTrue(IdCardUtils.isMobile("13812345678"));
        assertFalse(IdCardUtils.isMobile("1381234567"));
        assertFalse(IdCardUtils.isMobile("23812345678"));
    }

    @Test
    public void passwordNeedsEightToTwentyWithLettersAndDigits() {
        assertTrue(IdCardUtils.isPassword("abc12345"));
        assertFalse(IdCardUtils.isPassword("123"));
        assertFalse(IdCardUtils.isPassword("abcdefgh"));
        assertFalse(IdCardUtils.isPassword("12345678"));
        assertFalse(IdCardUtils.isPassword("abc1234567890123456789"));
    }
}
