package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.SignInStandIn;

/**
 * Stand-in for Firebase Auth. signInWithCredential signs in the account of the
 * stub.signin.account setting (see standin.SignInStandIn; it fails when none is set),
 * signInAnonymously keeps the current user or signs in an anonymous one (uid "anonymous"). Auth
 * state listeners are called on the main looper when added and on each sign-in or sign-out.
 * The state lives for the whole process: tests start clean with signOut().
 */
public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth);
    }

    private static FirebaseAuth instance;

    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        notifyListener(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String[] account = SignInStandIn.account();
        if (account == null) {
            return Tasks.forException(new Exception("The sign-in was cancelled."));
        }
        setCurrentUser(new FirebaseUser(account[2], account[1]));
        return Tasks.forResult(new AuthResult() {
        });
    }

    public Task<AuthResult> signInAnonymously() {
        if (currentUser == null) {
            setCurrentUser(new FirebaseUser("anonymous", null));
        }
        return Tasks.forResult(new AuthResult() {
        });
    }

    public void signOut() {
        setCurrentUser(null);
    }

    private void setCurrentUser(FirebaseUser user) {
        currentUser = user;
        for (AuthStateListener listener : listeners) {
            notifyListener(listener);
        }
    }

    private void notifyListener(final AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listeners.contains(listener)) {
                listener.onAuthStateChanged(this);
            }
        });
    }
}
