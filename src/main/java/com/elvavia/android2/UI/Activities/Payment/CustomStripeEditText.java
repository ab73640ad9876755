package com.elvavia.android2.UI.Activities.Payment;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * Plain card field, used for the CVC of AddCardActivity, which watches and checks its text itself.
 */
public class CustomStripeEditText extends AppCompatEditText {

    public CustomStripeEditText(Context context) {
        super(context);
    }

    public CustomStripeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomStripeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
