package com.facebook;

/**
 * Stand-in for the Facebook SDK's AccessToken ("facebook-token-&lt;id&gt;" from the sign-in setting).
 */
public final class AccessToken {

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
