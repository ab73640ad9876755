package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

/**
 * Stand-in for ExoPlayer r2.1's AdaptiveVideoTrackSelection (only its Factory is built by the app).
 */
public final class AdaptiveVideoTrackSelection implements TrackSelection {

    private AdaptiveVideoTrackSelection() {
    }

    public static final class Factory implements TrackSelection.Factory {

        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }
}
