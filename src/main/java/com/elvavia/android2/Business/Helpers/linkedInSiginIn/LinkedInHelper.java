package com.elvavia.android2.Business.Helpers.linkedInSiginIn;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs the LinkedIn sign-in for an activity and reports to its LinkedInResponse: the access
 * token, then the profile, or a failure.
 * LinkedIn itself is a service this build does not contain. The answer comes from the system
 * property stub.signin.account ("Name|email|id", shared with the other sign-in stand-ins), posted
 * on the main looper; without it the sign-in fails as if cancelled.
 */
public class LinkedInHelper {

    private static final String SIGN_IN_ACCOUNT = "stub.signin.account";

    private LinkedInResponse mResponse;

    public LinkedInHelper(Activity activity, LinkedInResponse response) {
        mResponse = response;
    }

    public void performSignIn() {
        final String account = System.getProperty(SIGN_IN_ACCOUNT);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (account == null || account.isEmpty()) {
                mResponse.onLinkedInSignInFail();
                return;
            }
            String[] parts = account.split("\\|", -1);
            LinkedInUser user = new LinkedInUser();
            user.email = parts.length > 1 ? parts[1] : "";
            user.userID = parts.length > 2 ? parts[2] : "";
            user.accessToken = "linkedin-token-" + user.userID;
            mResponse.onLinkedInSignInSuccess(user.accessToken);
            mResponse.onLinkedInProfileReceived(user);
        });
    }

    /**
     * No LinkedIn screen is started, so no activity result belongs to this helper.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * There is no LinkedIn session to close.
     */
    public void logout() {
    }
}
