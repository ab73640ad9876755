package com.stripe.android.util;

/**
 * Stand-in for stripe-android 3.x's CardUtils: Luhn check and length by brand (American Express
 * 15 digits, Diners Club 14, others 16).
 */
public class CardUtils {

    public static boolean isValidCardNumber(String cardNumber) {
        String number = StripeTextUtils.removeSpacesAndHyphens(cardNumber);
        if (number == null || !number.matches("\\d+")) {
            return false;
        }
        // Every prefix other than 34, 37, 30, 36 and 38 needs 16 digits here, even one that
        // stripe-android rejects as having no known brand.
        int length = isAmericanExpress(number) ? 15 : number.matches("3[068].*") ? 14 : 16;
        return number.length() == length && isValidLuhnNumber(number);
    }

    public static boolean isAmericanExpress(String cardNumber) {
        return cardNumber != null && cardNumber.matches("3[47].*");
    }

    static boolean isValidLuhnNumber(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }
}
