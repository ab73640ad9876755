package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

import standin.SignInStandIn;

/**
 * Stand-in for Play services' GoogleSignInApi. The sign-in Intent starts nothing real: the test
 * feeds the activity result back, and getSignInResultFromIntent answers from the
 * stub.signin.account setting (see standin.SignInStandIn): success with that account, or
 * SIGN_IN_CANCELLED (12501) when none is set.
 */
public class GoogleSignInApi {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String[] account = SignInStandIn.account();
        if (account == null) {
            return new GoogleSignInResult(null, new Status(12501));
        }
        return new GoogleSignInResult(new GoogleSignInAccount(account[2], "google-id-token-" + account[2]), new Status(0));
    }
}
