package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer r2.1's LoadControl (a type only; the stand-in player buffers nothing).
 */
public interface LoadControl {
}
