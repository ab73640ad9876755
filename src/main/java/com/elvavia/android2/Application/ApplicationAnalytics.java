package com.elvavia.android2.Application;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Holds the app-wide analytics instance, set by ElvaviaApplication before any activity logs.
 */
public class ApplicationAnalytics {
    public static FirebaseAnalytics mFirebaseAnalytics;
}
