package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for ExoPlayer r2.1's TrackSelectionArray (a type in the listener; the stand-in reports no tracks).
 */
public final class TrackSelectionArray {

    private TrackSelectionArray() {
    }
}
