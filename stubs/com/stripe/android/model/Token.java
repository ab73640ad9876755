package com.stripe.android.model;

/**
 * Stand-in for stripe-android 3.x's Token (the id the token endpoint answered).
 */
public class Token {

    private final String id;

    public Token(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
