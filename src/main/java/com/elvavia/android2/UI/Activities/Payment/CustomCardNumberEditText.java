package com.elvavia.android2.UI.Activities.Payment;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * Card number field that keeps at most 16 digits, shown in groups of four separated by spaces, so
 * a full number is 19 characters ("4242 4242 4242 4242").
 */
public class CustomCardNumberEditText extends AppCompatEditText {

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
                if (digits.length() > MAX_DIGITS) {
                    digits = digits.substring(0, MAX_DIGITS);
                }
                StringBuilder formatted = new StringBuilder();
                for (int i = 0; i < digits.length(); i++) {
                    if (i > 0 && i % 4 == 0) {
                        formatted.append(' ');
                    }
                    formatted.append(digits.charAt(i));
                }
                // The replace calls this watcher again, which then finds the text already formatted.
                if (!formatted.toString().equals(s.toString())) {
                    s.replace(0, s.length(), formatted);
                }
            }
        });
    }
}
