package com.elvavia.android2.Business.Helpers.Firebase;

import com.elvavia.android2.Utils.UserDefaults;

/**
 * Keeps the user's choice about push notifications, which SettingsView and UserDefaults read back.
 * Push messaging itself is a service this build does not contain, so nothing is subscribed.
 */
public class FirebaseNotificationHelper {

    public static void enableNotifications() {
        UserDefaults.updateNotificationStatus(true);
    }

    public static void disableNotifications() {
        UserDefaults.updateNotificationStatus(false);
    }
}
