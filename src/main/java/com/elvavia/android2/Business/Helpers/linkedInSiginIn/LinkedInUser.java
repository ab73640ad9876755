package com.elvavia.android2.Business.Helpers.linkedInSiginIn;

/**
 * LinkedIn profile values passed to the social login.
 */
public class LinkedInUser {
    public String userID;
    public String accessToken;
    public String email;
}
