package com.elvavia.android2.Utils.Video;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import com.google.android.exoplayer2.source.MediaSource;

public class VideoUtils {

    /**
     * User agent sent by the player when streaming, for example "Elvavia/3.0.4 (Linux;Android 9)".
     */
    public static String getUserAgent(Context context) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        return "Elvavia/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }

    /**
     * Base type for a task that builds a MediaSource off the main thread.
     */
    public static abstract class LoadMediaSourceAsyncTask extends AsyncTask<Void, Void, MediaSource> {
    }
}
