package com.google.android.exoplayer2;

import java.io.IOException;

/**
 * Stand-in for ExoPlayer r2.1's ExoPlaybackException: the error the player reports when its
 * source fails to load.
 */
public final class ExoPlaybackException extends Exception {

    private ExoPlaybackException(Throwable cause) {
        super(cause);
    }

    public static ExoPlaybackException createForSource(IOException cause) {
        return new ExoPlaybackException(cause);
    }
}
