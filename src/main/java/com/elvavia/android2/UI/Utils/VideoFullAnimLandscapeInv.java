package com.elvavia.android2.UI.Utils;

import android.view.View;

/**
 * Shrinks the video back from full screen; the same size animation as VideoFullAnimLandscape, with
 * the full-screen size as start.
 */
public class VideoFullAnimLandscapeInv extends VideoFullAnimLandscape {

    public VideoFullAnimLandscapeInv(View view, int targetHeight, int startHeight, int targetWidth, int startWidth) {
        super(view, targetHeight, startHeight, targetWidth, startWidth);
    }
}
