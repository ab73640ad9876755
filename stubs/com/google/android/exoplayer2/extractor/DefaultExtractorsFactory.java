package com.google.android.exoplayer2.extractor;

/**
 * Stand-in for ExoPlayer r2.1's DefaultExtractorsFactory.
 */
public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
