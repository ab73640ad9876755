package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

import standin.SignInStandIn;

/**
 * Stand-in for the Facebook SDK's LoginManager: logInWithReadPermissions opens nothing and answers
 * the registered callback on the main looper, onSuccess with the account of the
 * stub.signin.account setting (see standin.SignInStandIn) or onCancel when none is set.
 */
public class LoginManager {

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> current = callback;
        final String[] account = SignInStandIn.account();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (account == null) {
                current.onCancel();
            } else {
                current.onSuccess(new LoginResult(new AccessToken("facebook-token-" + account[2])));
            }
        });
    }

    /**
     * There is no session to close in the stand-in.
     */
    public void logOut() {
    }
}
