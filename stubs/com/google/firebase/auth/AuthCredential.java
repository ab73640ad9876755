package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's AuthCredential (a type; the stand-in signs in from the sign-in
 * setting, not from the credential).
 */
public class AuthCredential {

    AuthCredential() {
    }
}
