package com.stripe.android.util;

import java.util.Calendar;

/**
 * Stand-in for stripe-android 3.x's DateUtils: card expiry helpers.
 */
public class DateUtils {

    /**
     * "MMYY" becomes {"MM", "YY"}; shorter input gives {input, ""}.
     */
    public static String[] separateDateStringParts(String expiryInput) {
        if (expiryInput.length() >= 2) {
            return new String[]{expiryInput.substring(0, 2), expiryInput.substring(2)};
        }
        return new String[]{expiryInput, ""};
    }

    /**
     * Puts a two-digit year in the current century.
     */
    public static int convertTwoDigitYearToFour(int inputYear) {
        return Calendar.getInstance().get(Calendar.YEAR) / 100 * 100 + inputYear;
    }

    /**
     * True for a month 1-12 of a four-digit year that has not ended yet.
     */
    public static boolean isExpiryDataValid(int expiryMonth, int expiryYear) {
        if (expiryMonth < 1 || expiryMonth > 12) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        return expiryYear > year || (expiryYear == year && expiryMonth >= now.get(Calendar.MONTH) + 1);
    }
}
