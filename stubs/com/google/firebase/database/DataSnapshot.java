package com.google.firebase.database;

/**
 * Stand-in for Firebase Realtime Database's DataSnapshot: the value at a path when the event was
 * sent (a leaf value, a Map of children, or null).
 */
public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
