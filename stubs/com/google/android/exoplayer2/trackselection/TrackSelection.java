package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for ExoPlayer r2.1's TrackSelection and its Factory (types only).
 */
public interface TrackSelection {

    interface Factory {
    }
}
