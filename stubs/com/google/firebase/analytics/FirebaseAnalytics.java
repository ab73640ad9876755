package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for Firebase Analytics: events are written to the log.
 */
public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    /**
     * The context is ignored here, while Firebase's getInstance uses it to set up the app's
     * analytics.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.i("FirebaseAnalytics", "logEvent " + name + " " + params);
    }

    public static class Event {
        public static final String VIEW_ITEM_LIST = "view_item_list";
    }

    public static class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_CATEGORY = "item_category";
    }
}
