package com.elvavia.android2.Application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.elvavia.android2.Utils.NetworkReceiver;

/**
 * Knows whether an activity of the app is visible, and hands each resumed activity to
 * NetworkReceiver so that the no-internet band goes on the current screen.
 */
public class ApplicationLifeCycleHandler implements Application.ActivityLifecycleCallbacks {

    public static boolean isInBackground = true;
    private int started = 0;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        isInBackground = false;
        NetworkReceiver.updateCurrentActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        started--;
        isInBackground = started == 0;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
