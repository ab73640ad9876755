package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for Crashlytics: breadcrumbs and caught exceptions are written to the log.
 */
public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logException", throwable);
    }
}
