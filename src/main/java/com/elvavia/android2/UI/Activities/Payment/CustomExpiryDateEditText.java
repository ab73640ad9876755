package com.elvavia.android2.UI.Activities.Payment;

import android.content.Context;
import android.util.AttributeSet;

import com.stripe.android.util.DateUtils;

/**
 * Expiry field shown as "MM/YY": it keeps at most four digits and puts the slash after the month
 * once a third digit is typed, so deleting the year also deletes the slash.
 */
public class CustomExpiryDateEditText extends CustomStripeEditText {

    public CustomExpiryDateEditText(Context context) {
        super(context);
        init();
    }

    public CustomExpiryDateEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomExpiryDateEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        formatDigits(4, digits -> digits.length() > 2 ? digits.substring(0, 2) + "/" + digits.substring(2) : digits);
    }

    /**
     * Returns {month, four-digit year} for a complete expiry that is not in the past, or null
     * otherwise.
     */
    public int[] getValidDateFields() {
        String[] dateFields = DateUtils.separateDateStringParts(getText().toString().replaceAll("/", ""));
        try {
            int month = Integer.parseInt(dateFields[0]);
            int year = DateUtils.convertTwoDigitYearToFour(Integer.parseInt(dateFields[1]));
            return DateUtils.isExpiryDataValid(month, year) ? new int[]{month, year} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
