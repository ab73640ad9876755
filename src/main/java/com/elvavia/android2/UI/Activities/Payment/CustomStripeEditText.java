package com.elvavia.android2.UI.Activities.Payment;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * Plain card field, used for the CVC of AddCardActivity, which watches and checks its text itself.
 * The number and expiry fields extend it to keep their digits in a shape of their own.
 */
public class CustomStripeEditText extends AppCompatEditText {

    /** Gives the text to show for the digits typed. */
    interface DigitsFormat {
        String format(String digits);
    }

    public CustomStripeEditText(Context context) {
        super(context);
    }

    public CustomStripeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomStripeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Keeps at most maxDigits digits of what is typed, shown as format gives them. */
    void formatDigits(final int maxDigits, final DigitsFormat format) {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String digits = s.toString().replaceAll("[^0-9]", "");
                if (digits.length() > maxDigits) {
                    digits = digits.substring(0, maxDigits);
                }
                String formatted = format.format(digits);
                // The replace calls this watcher again, which then finds the text already formatted.
                if (!formatted.equals(s.toString())) {
                    s.replace(0, s.length(), formatted);
                }
            }
        });
    }
}
