package com.stripe.android.util;

/**
 * Stand-in for stripe-android 3.x's StripeTextUtils.
 */
public class StripeTextUtils {

    /**
     * Blank input gives an empty string here, where stripe-android gives null.
     */
    public static String removeSpacesAndHyphens(String cardNumberWithSpaces) {
        return cardNumberWithSpaces == null ? null : cardNumberWithSpaces.replaceAll("\\s|-", "");
    }
}
