package com.elvavia.android2.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;

/**
 * Screen helpers. isTablet and dpToPx read the device (system) resources, so they need no context
 * and ignore multi-window sizes.
 */
public class ScreenUtils {

    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * A device whose smallest width is at least 600dp is a tablet.
     */
    public static boolean isTablet() {
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * Phones are locked to portrait; tablets keep following the sensor.
     */
    public static void handleScreenOrientation(Activity activity) {
        if (!isTablet()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
