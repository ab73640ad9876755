package com.elvavia.android2.Utils;

import android.content.Context;
import android.util.Patterns;

/**
 * Small checks used across the app. The static context must be set (application context) before
 * isNetworkAvailable runs.
 */
public class Foundation {

    public static Context context;

    public static boolean isNetworkAvailable() {
        return NetworkUtils.isConnected(context);
    }

    public static boolean isValidEmailAddress(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
