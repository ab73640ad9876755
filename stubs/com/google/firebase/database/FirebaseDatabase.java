package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Firebase Realtime Database: an in-memory tree for the whole process. Values are
 * kept by slash-separated path; listeners get the value at their path on the main looper when
 * added and after each change at, above or below that path. Tests can read and write it through
 * getReference(...).
 */
public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final Map<String, Object> leaves = new HashMap<>();
    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    synchronized void setValue(String path, Object value) {
        leaves.keySet().removeIf(key -> key.equals(path) || key.startsWith(path + "/") || path.startsWith(key + "/"));
        if (value != null) {
            leaves.put(path, value);
        }
        for (Registration registration : new ArrayList<>(registrations)) {
            String listenedPath = registration.path;
            if (listenedPath.equals(path) || listenedPath.startsWith(path + "/") || path.startsWith(listenedPath + "/")) {
                send(registration);
            }
        }
    }

    synchronized void addListener(String path, ValueEventListener listener) {
        Registration registration = new Registration(path, listener);
        registrations.add(registration);
        send(registration);
    }

    synchronized void removeListener(String path, ValueEventListener listener) {
        registrations.removeIf(registration -> registration.path.equals(path) && registration.listener == listener);
    }

    private void send(final Registration registration) {
        final DataSnapshot snapshot = new DataSnapshot(valueAt(registration.path));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (isRegistered(registration)) {
                registration.listener.onDataChange(snapshot);
            }
        });
    }

    private synchronized boolean isRegistered(Registration registration) {
        return registrations.contains(registration);
    }

    /**
     * The leaf at path, or a Map built from the leaves below it, or null.
     */
    private Object valueAt(String path) {
        if (leaves.containsKey(path)) {
            return leaves.get(path);
        }
        Map<String, Object> children = null;
        for (String key : leaves.keySet()) {
            if (key.startsWith(path + "/")) {
                String child = key.substring(path.length() + 1).split("/")[0];
                if (children == null) {
                    children = new TreeMap<>();
                }
                children.put(child, valueAt(path + "/" + child));
            }
        }
        return children;
    }

    private static final class Registration {
        final String path;
        final ValueEventListener listener;

        Registration(String path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }
}
