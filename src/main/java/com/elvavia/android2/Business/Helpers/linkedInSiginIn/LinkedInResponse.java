package com.elvavia.android2.Business.Helpers.linkedInSiginIn;

/**
 * Callbacks of LinkedInHelper: the access token after sign-in, then the profile, or a failure
 * (error or cancel).
 */
public interface LinkedInResponse {
    void onLinkedInSignInFail();

    void onLinkedInSignInSuccess(String accessToken);

    void onLinkedInProfileReceived(LinkedInUser user);
}
