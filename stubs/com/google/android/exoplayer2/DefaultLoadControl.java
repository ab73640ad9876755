package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer r2.1's DefaultLoadControl.
 */
public final class DefaultLoadControl implements LoadControl {
}
