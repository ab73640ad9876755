package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer r2.1's DefaultBandwidthMeter (measures nothing).
 */
public final class DefaultBandwidthMeter implements BandwidthMeter {
}
