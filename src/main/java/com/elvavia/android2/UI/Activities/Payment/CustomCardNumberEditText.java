package com.elvavia.android2.UI.Activities.Payment;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Card number field that keeps at most 16 digits, shown in groups of four separated by spaces, so
 * a full number is 19 characters ("4242 4242 4242 4242").
 */
public class CustomCardNumberEditText extends CustomStripeEditText {

    private static final int MAX_DIGITS = 16;

    public CustomCardNumberEditText(Context context) {
        super(context);
        init();
    }

    public CustomCardNumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomCardNumberEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        formatDigits(MAX_DIGITS, digits -> {
            StringBuilder formatted = new StringBuilder();
            for (int i = 0; i < digits.length(); i++) {
                if (i > 0 && i % 4 == 0) {
                    formatted.append(' ');
                }
                formatted.append(digits.charAt(i));
            }
            return formatted.toString();
        });
    }
}
