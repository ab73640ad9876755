package com.stripe.android.exception;

/**
 * Stand-in for stripe-android 3.x's AuthenticationException: a publishable key that cannot be used.
 */
public class AuthenticationException extends Exception {

    public AuthenticationException(String message) {
        super(message);
    }
}
