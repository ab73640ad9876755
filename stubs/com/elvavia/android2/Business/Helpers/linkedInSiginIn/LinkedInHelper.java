package com.elvavia.android2.Business.Helpers.linkedInSiginIn;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import standin.SignInStandIn;

/**
 * Stand-in for the LinkedIn sign-in, a service this build does not contain. It reports to the
 * activity's LinkedInResponse the access token, then the profile, from the sign-in stand-ins'
 * account (standin.SignInStandIn), posted on the main looper; without one the sign-in fails as if
 * cancelled.
 */
public class LinkedInHelper {

    private LinkedInResponse mResponse;

    public LinkedInHelper(Activity activity, LinkedInResponse response) {
        mResponse = response;
    }

    public void performSignIn() {
        final String[] account = SignInStandIn.account();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (account == null) {
                mResponse.onLinkedInSignInFail();
                return;
            }
            LinkedInUser user = new LinkedInUser();
            user.email = account[1];
            user.userID = account[2];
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
