package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer r2.1's C: the constants the app and the other stand-ins use.
 */
public final class C {
    public static final int RESULT_END_OF_INPUT = -1;
    public static final int LENGTH_UNSET = -1;
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private C() {
    }
}
