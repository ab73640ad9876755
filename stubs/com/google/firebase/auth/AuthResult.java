package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's AuthResult (a type; the app only checks the task's success).
 */
public interface AuthResult {
}
