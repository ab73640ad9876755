/*
 * Each animation frame sets the view's layout height to a point between the two heights, resizes
 * the player when the view is a VideoDetailsView, and requests a new layout. Android's animation
 * framework drives the frames once the animation is started on a view.
 */
package com.elvavia.android2.UI.Utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.elvavia.android2.UI.Views.Details.VideoDetailsView;

/**
 * Animates the video view's height from startHeight to targetHeight, keeping its width. The player
 * inside a VideoDetailsView follows the same size.
 */
public class VideoFullAnimPortrait extends Animation {

    private View view;
    private int targetHeight;
    private int startHeight;

    public VideoFullAnimPortrait(View view, int targetHeight, int startHeight) {
        this.view = view;
        this.targetHeight = targetHeight;
        this.startHeight = startHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The height is linear in the interpolated time and truncated to an int. For example,
        // start 200, target 800 and time 0.5 give 500.
        int height = (int) (startHeight + (targetHeight - startHeight) * interpolatedTime);
        view.getLayoutParams().height = height;
        if (view instanceof VideoDetailsView) {
            ((VideoDetailsView) view).updateVideoSize(view.getWidth(), height);
        }
        // Without this call, the changed height is not applied until something else triggers a
        // layout.
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
