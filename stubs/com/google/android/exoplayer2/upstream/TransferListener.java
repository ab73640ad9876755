package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer r2.1's TransferListener (a type; the app passes null).
 */
public interface TransferListener<S> {
}
