package com.google.android.exoplayer2.source;

/**
 * Stand-in for ExoPlayer r2.1's MediaSource (a type; the stand-in player reads ExtractorMediaSource).
 */
public interface MediaSource {
}
