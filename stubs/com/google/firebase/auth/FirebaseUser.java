package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Firebase Auth's FirebaseUser: the uid and e-mail of the signed-in account (null
 * e-mail for the anonymous user) and an ID token "firebase-token-&lt;uid&gt;".
 */
public class FirebaseUser {

    private final String uid;
    private final String email;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Firebase users always answer "firebase" here.
     */
    public String getProviderId() {
        return "firebase";
    }

    public Task<GetTokenResult> getToken(boolean forceRefresh) {
        return Tasks.forResult(new GetTokenResult("firebase-token-" + uid));
    }
}
