package com.google.firebase.database;

/**
 * Stand-in for Firebase Realtime Database's DatabaseError (the in-memory stand-in never cancels a
 * listener).
 */
public class DatabaseError {

    private final String message;

    private DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
