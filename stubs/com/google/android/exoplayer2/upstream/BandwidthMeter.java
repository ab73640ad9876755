package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer r2.1's BandwidthMeter (a type only).
 */
public interface BandwidthMeter {
}
