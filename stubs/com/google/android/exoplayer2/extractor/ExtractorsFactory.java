package com.google.android.exoplayer2.extractor;

/**
 * Stand-in for ExoPlayer r2.1's ExtractorsFactory (a type; the stand-in player only reads the MP4 header).
 */
public interface ExtractorsFactory {
}
