package com.elvavia.android2.UI.Utils;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;

/**
 * Spinner that reports when its dropdown opens and closes. Opening is a click on the spinner;
 * closing is the spinner's window getting the focus back from the dropdown.
 */
public class ListenableSpinner extends AppCompatSpinner {

    public interface OnSpinnerEventsListener {
        void onSpinnerOpened(AppCompatSpinner spinner);
        void onSpinnerClosed(AppCompatSpinner spinner);
    }

    private OnSpinnerEventsListener mListener;
    private boolean mOpenInitiated = false;

    public ListenableSpinner(Context context) {
        super(context);
    }

    public ListenableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListenableSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSpinnerEventsListener(OnSpinnerEventsListener listener) {
        mListener = listener;
    }

    @Override
    public boolean performClick() {
        mOpenInitiated = true;
        if (mListener != null) {
            mListener.onSpinnerOpened(this);
        }
        return super.performClick();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Only a focus gain after an opening counts as a close, so it is reported once per opening.
        if (mOpenInitiated && hasWindowFocus) {
            mOpenInitiated = false;
            if (mListener != null) {
                mListener.onSpinnerClosed(this);
            }
        }
    }
}
