/*
 * Reacts to connectivity changes by comparing the current network status with the last one seen,
 * and only on a change updates the no-connection band and the video download queue. onReceive also
 * posts a NetworkStateEvent, while onStatusChange does the same work without the event. The band
 * is one overlay view added to the window manager of the activity recorded by
 * updateCurrentActivity, so activities must register themselves for it to appear. previousStatus,
 * band and currentActivity are static and shared by all receiver instances and the static methods.
 */
package com.elvavia.android2.Utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.elvavia.android2.Application.ApplicationLifeCycleHandler;
import com.elvavia.android2.Business.Events.NetworkStateEvent;
import com.elvavia.android2.R;
import com.elvavia.android2.UI.Activities.CourseDetails.CourseDetailsActivity;
import com.elvavia.android2.UI.Activities.Home.HomeActivity;
import com.elvavia.android2.Utils.Video.VideoDownloadQueue;

import org.greenrobot.eventbus.EventBus;

/**
 * This class is the class to check if network is available
 */

public class NetworkReceiver extends BroadcastReceiver {
    /**
     * Starts at -1 so the first status seen differs and is acted on, provided no status constant
     * equals -1.
     */
    private static int previousStatus = -1;
    /**
     * At most one band exists at a time: displayStatusBandIfNeeded hides any existing one before
     * inflating another.
     */
    private static LinearLayout band;
    public static Activity currentActivity;

    private final EventBus eventBus = EventBus.getDefault();

    @Override
    public void onReceive(Context context, Intent intent) {
        int currentStatus = NetworkUtils.getConnectivityStatus(context);

        if (previousStatus != currentStatus) {
            previousStatus = currentStatus;
            eventBus.post(new NetworkStateEvent(currentStatus));
            if (currentStatus == NetworkUtils.TYPE_NOT_CONNECTED) {
                // No network access
                displayStatusBandIfNeeded();
            } else {
                hideStatusBand();
            }

            // Downloads are suspended when the user is logged out, offline, or on mobile with
            // wifi-only set; otherwise the queue resumes and is restarted.
            if (!DownloadUtils.canUserDownload(context)) {
                VideoDownloadQueue.shared().suspend();
            }
            else {
                VideoDownloadQueue.shared().resume();
                VideoDownloadQueue.restartQueueIfNeeded(context);
            }
        }

    }

    public static void onStatusChange(Context context, Intent intent) {
        int currentStatus = NetworkUtils.getConnectivityStatus(context);

        if (previousStatus != currentStatus) {
            previousStatus = currentStatus;

            if (currentStatus == NetworkUtils.TYPE_NOT_CONNECTED) {
                // No network access
                displayStatusBandIfNeeded();
            } else {
                hideStatusBand();
            }

            if (!DownloadUtils.canUserDownload(context)) {
                VideoDownloadQueue.shared().suspend();
            }
            else {
                VideoDownloadQueue.shared().resume();
                VideoDownloadQueue.restartQueueIfNeeded(context);
            }
        }
    }

    /**
     * Used to display a band at the bottom of the window when internet is down
     */
    public static void displayStatusBandIfNeeded() {
        // Nothing is shown while the app is in the background; hideStatusBand has the same check,
        // so a band already added stays until a later foreground call.
        if (ApplicationLifeCycleHandler.isInBackground) {
            return;
        }

        // Second check against Foundation's own availability test, so the band is skipped if that
        // test reports a network even when the status said none.
        if (Foundation.isNetworkAvailable()) {
            return;
        }

        WindowManager.LayoutParams mWindowParams = new WindowManager.LayoutParams();

        mWindowParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
        mWindowParams.x = 0;
        mWindowParams.y = 0;
        mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;

        // Don't let any events touch the Window.
        mWindowParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

        // Set the transparency of the Window.
        mWindowParams.format = PixelFormat.TRANSLUCENT;

        // No window animation; the fade comes from the band's own alpha animation started after
        // addView.
        mWindowParams.windowAnimations = 0;

        if (currentActivity != null) {

            // A destroyed or finishing activity is skipped, since adding a view to its window
            // manager would target a window being torn down.
            if (currentActivity.isDestroyed() || currentActivity.isFinishing()) {
                return;
            }

            LayoutInflater inflater = (LayoutInflater) currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (band != null) {
                hideStatusBand();
            }

            // Home gets the band as inflated; every other activity gets 15 dp of extra bottom
            // padding on it. Both start at alpha 0 and fade to 1 once added.
            if (currentActivity instanceof HomeActivity) {
                band = (LinearLayout) inflater.inflate(R.layout.view_no_internet_connection, null);
                band.setAlpha(0);

                WindowManager mWindowManager = (WindowManager) currentActivity.getSystemService(Context.WINDOW_SERVICE);
                mWindowManager.addView(band, mWindowParams);
                band.animate().alpha(1);
            } else {
                band = (LinearLayout) inflater.inflate(R.layout.view_no_internet_connection, null);
                band.setPadding(0, 0, 0, ScreenUtils.dpToPx(15));
                band.setAlpha(0);

                WindowManager mWindowManager = (WindowManager) currentActivity.getSystemService(Context.WINDOW_SERVICE);
                mWindowManager.addView(band, mWindowParams);
                band.animate().alpha(1);
            }
        }
    }

    /**
     * Used to hide not internet band on the window
     */
    public static void hideStatusBand() {
        if (ApplicationLifeCycleHandler.isInBackground) {
            return;
        }

        // removeView uses the current activity's window manager, and band is cleared afterwards so
        // a later hide is a no-op.
        if (band != null && currentActivity != null) {
            WindowManager mWindowManager = (WindowManager) currentActivity.getSystemService(Context.WINDOW_SERVICE);
            mWindowManager.removeView(band);
            band = null;
        }
    }

    /**
     * Used to set the current activity
     * @param activity
     */
    public static void updateCurrentActivity(Activity activity) {
        currentActivity = activity;

        // currentActivity is dereferenced below, so activity must not be null. A
        // CourseDetailsActivity on a phone in landscape always hides the band; in every other case
        // the band follows whether the status is not-connected.
        if (!(activity instanceof CourseDetailsActivity) || ScreenUtils.isTablet()) {
            if (NetworkUtils.getConnectivityStatus(currentActivity.getApplicationContext()) == NetworkUtils.TYPE_NOT_CONNECTED) {
                displayStatusBandIfNeeded();
            } else {
                hideStatusBand();
            }
        }
        else {
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (NetworkUtils.getConnectivityStatus(currentActivity.getApplicationContext()) == NetworkUtils.TYPE_NOT_CONNECTED) {
                    displayStatusBandIfNeeded();
                } else {
                    hideStatusBand();
                }
            }
            else {
                hideStatusBand();
            }
        }
    }
}
