package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * Stand-in for ExoPlayer r2.1's SimpleExoPlayerView: an empty FrameLayout that holds the player
 * (the stand-in player renders no picture).
 */
public class SimpleExoPlayerView extends FrameLayout {

    private SimpleExoPlayer player;

    public SimpleExoPlayerView(Context context) {
        this(context, null);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    /**
     * The stand-in has no controller to show or hide.
     */
    public void setUseController(boolean useController) {
    }
}
