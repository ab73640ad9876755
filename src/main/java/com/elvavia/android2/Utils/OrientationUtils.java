package com.elvavia.android2.Utils;

import android.content.Context;
import android.provider.Settings;

public class OrientationUtils {

    /**
     * Tolerance in degrees around each axis.
     */
    private static int THRESHOLD = 15;

    /**
     * Use to check if orientation is landscape
     * @param orientation
     * @return boolean
     */
    public static boolean isLandscape(int orientation)
    {
        // True for 75–105 or 255–285 degrees. Angles such as 45 are neither landscape nor
        // portrait.
        return (((orientation >= 90 - THRESHOLD) && (orientation <= 90 + THRESHOLD)) || ((orientation >= 270 - THRESHOLD) && (orientation <= 270 + THRESHOLD)));
    }

    /**
     * Use to check if orientation is portrait
     * @param orientation
     * @return boolean
     */
    public static boolean isPortrait(int orientation)
    {
        // True for 345–360 or 0–15 degrees.
        return (((orientation >= 360 - THRESHOLD) && (orientation <= 360)) || ((orientation >= 0) && (orientation <= THRESHOLD)));
    }

    /**
     * Check if device is user lock
     * @param context
     * @return
     */
    public static boolean isOrientationLocked(Context context) {
        // Auto-rotate off, or the setting missing (default 0), counts as locked.
        if (android.provider.Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
            return true;
        }

        return false;
    }
}
