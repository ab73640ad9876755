/*
 * Resizes a view over the animation's run. On each frame it interpolates the width and height from
 * start to target, writes them into the view's layout params and asks for a new layout. A
 * VideoDetailsView is also told the new size for its player.
 */
package com.elvavia.android2.UI.Utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.elvavia.android2.UI.Views.Details.VideoDetailsView;

/**
 * Animates the video view's size from (startWidth, startHeight) to (targetWidth, targetHeight).
 * The player inside a VideoDetailsView follows the same size.
 */
public class VideoFullAnimLandscape extends Animation {

    /**
     * Sizes are in pixels and are written straight into the layout params.
     */
    private View view;
    private int targetHeight;
    private int startHeight;
    private int targetWidth;
    private int startWidth;

    public VideoFullAnimLandscape(View view, int targetHeight, int startHeight, int targetWidth, int startWidth) {
        this.view = view;
        this.targetHeight = targetHeight;
        this.startHeight = startHeight;
        this.targetWidth = targetWidth;
        this.startWidth = startWidth;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear in interpolatedTime and truncated to int: with start 100 and target 300, a time
        // of 0.5 gives 200 and a time of 0.33 gives 166.
        int height = (int) (startHeight + (targetHeight - startHeight) * interpolatedTime);
        int width = (int) (startWidth + (targetWidth - startWidth) * interpolatedTime);
        view.getLayoutParams().height = height;
        view.getLayoutParams().width = width;
        if (view instanceof VideoDetailsView) {
            ((VideoDetailsView) view).updateVideoSize(width, height);
        }
        view.requestLayout();
    }

    /**
     * Reports that the animated view's bounds change while the animation runs.
     */
    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
