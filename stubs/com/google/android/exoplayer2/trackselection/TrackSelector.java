package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for ExoPlayer r2.1's TrackSelector (a type; the stand-in player selects nothing).
 */
public abstract class TrackSelector {
}
