/*
 * Writes debug-level logcat messages under a shared tag, with an optional kind appended after a
 * hyphen, so kind "net" gives the tag followed by "-net".
 */
package com.elvavia.android2.Utils;

import android.util.Log;

public class Logger {
    public static String tag = "DECLIC";

    public static void log(String message)
    {
        log(message, null);
    }

    public static void log(String message, String kind)
    {
        String finalTag = tag;
        if (kind != null) {
            finalTag = finalTag + "-" + kind;
        }
        Log.d(finalTag, message);
    }
}
