package com.stripe.android.model;

import com.stripe.android.util.CardUtils;
import com.stripe.android.util.DateUtils;

/**
 * Stand-in for stripe-android 3.x's Card: the four fields the app sets and their validation.
 */
public class Card {

    private final String number;
    private final Integer expMonth;
    private final Integer expYear;
    private final String cvc;

    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
        this.number = number;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc;
    }

    public String getNumber() {
        return number;
    }

    public Integer getExpMonth() {
        return expMonth;
    }

    public Integer getExpYear() {
        return expYear;
    }

    public String getCVC() {
        return cvc;
    }

    /**
     * Luhn-valid number of the right length, expiry not passed, and a CVC of 3 digits (4 for
     * American Express).
     */
    public boolean validateCard() {
        if (cvc == null || expMonth == null || expYear == null || !CardUtils.isValidCardNumber(number)) {
            return false;
        }
        int cvcLength = CardUtils.isAmericanExpress(number) ? 4 : 3;
        return DateUtils.isExpiryDataValid(expMonth, expYear) && cvc.matches("\\d{" + cvcLength + "}");
    }
}
