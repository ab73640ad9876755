package com.elvavia.android2.UI.Utils;

import android.view.View;

/**
 * Shrinks the video back from full screen; the same height animation as VideoFullAnimPortrait, with
 * the full-screen height as start.
 */
public class VideoFullAnimPortraitInv extends VideoFullAnimPortrait {

    public VideoFullAnimPortraitInv(View view, int targetHeight, int startHeight) {
        super(view, targetHeight, startHeight);
    }
}
