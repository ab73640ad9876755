package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for ExoPlayer r2.1's DefaultTrackSelector.
 */
public class DefaultTrackSelector extends TrackSelector {

    /**
     * The factory is ignored; ExoPlayer's selector uses it to build adaptive video selections.
     */
    public DefaultTrackSelector(TrackSelection.Factory adaptiveVideoTrackSelectionFactory) {
    }
}
