package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer r2.1's Timeline (a type, with the Period the app creates).
 */
public abstract class Timeline {

    public static final class Period {
    }
}
