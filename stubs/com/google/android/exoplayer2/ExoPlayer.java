/*
 * Declares only the player states, listener callbacks and calls the app uses; ExoPlayer's
 * interface has more, such as stop and getBufferedPosition.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/**
 * Stand-in for ExoPlayer r2.1's ExoPlayer interface: the states, the listener and the calls the app
 * makes.
 */
public interface ExoPlayer {

    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    interface EventListener {
        void onLoadingChanged(boolean isLoading);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onTimelineChanged(Timeline timeline, Object manifest);

        void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections);

        void onPlayerError(ExoPlaybackException error);

        void onPositionDiscontinuity();
    }

    void addListener(EventListener listener);

    void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetTimeline);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    void seekTo(long positionMs);

    void release();

    boolean isCurrentWindowSeekable();

    long getDuration();

    long getCurrentPosition();
}
