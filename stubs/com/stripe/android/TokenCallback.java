package com.stripe.android;

import com.stripe.android.model.Token;

/**
 * Stand-in for stripe-android 3.x's TokenCallback.
 */
public interface TokenCallback {
    void onError(Exception error);

    void onSuccess(Token token);
}
