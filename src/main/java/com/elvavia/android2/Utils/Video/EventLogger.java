package com.elvavia.android2.Utils.Video;

import android.os.SystemClock;
import android.util.Log;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import java.io.IOException;

/**
 * Logs the player's media source events (debug help only). Times are seconds since creation.
 */
public class EventLogger implements ExtractorMediaSource.EventListener {

    private static final String TAG = "EventLogger";

    private final long startTimeMs;

    /**
     * @param trackSelector the player's track selector; only load errors are logged, so it is not
     *                      read.
     */
    public EventLogger(DefaultTrackSelector trackSelector) {
        startTimeMs = SystemClock.elapsedRealtime();
    }

    @Override
    public void onLoadError(IOException error) {
        Log.e(TAG, "internalError [" + getSessionTimeString() + ", loadError]", error);
    }

    private String getSessionTimeString() {
        return String.format("%.2f", (SystemClock.elapsedRealtime() - startTimeMs) / 1000f);
    }
}
