package com.google.android.exoplayer2.source;

/**
 * Stand-in for ExoPlayer r2.1's TrackGroupArray (a type in the listener; the stand-in reports no tracks).
 */
public final class TrackGroupArray {

    private TrackGroupArray() {
    }
}
