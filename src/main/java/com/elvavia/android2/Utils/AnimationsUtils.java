package com.elvavia.android2.Utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import com.elvavia.android2.R;

/**
 * Static helpers that run view animations; none of them keeps a reference to the view.
 */
public class AnimationsUtils {

    /**
     * Used to display a view with an transitionFadeIn ... The view must be hidden to be displayed with
     * the animation.
     * @param view who need to be showed
     * @param duration
     */
    public static void startFadeInOnView(final View view, long duration) {

        // Only a hidden view is faded in; a view that is already visible is left as it is and not
        // animated.
        if (view.getVisibility() == View.INVISIBLE || view.getVisibility() == View.GONE) {
            view.setVisibility(View.VISIBLE);
            Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
            fadeIn.setDuration(duration);
            view.startAnimation(fadeIn);
        }
    }

    /**
     * @param view who need to fade out
     * @param duration
     * @param removeView set the view to GONE instead of INVISIBLE
     */
    public static void startFadeOutOnView(final View view, long duration, boolean removeView) {
        // Only a visible view is faded out; an invisible or gone view is left untouched.
        if (view.getVisibility() == View.VISIBLE) {
            Animation fadeout = new AlphaAnimation(1.0f, 0.0f);
            fadeout.setDuration(duration);
            view.startAnimation(fadeout);
            view.setVisibility(View.INVISIBLE);

            // GONE also releases the view's layout space, while INVISIBLE keeps it.
            if (removeView) {
                view.setVisibility(View.GONE);
            }
        }
    }




    /**
     * With this method you can easily change the bottom margin of a view, there is a transition.
     * @param view
     * @param newValue the new margin value
     * @param duration the duration of the transition
     */
    public static void changeMarginBottomToView(final View view, final int newValue, long duration) {
        // The margin grows from 0 to newValue, not from the current margin. For example, with
        // newValue 100 it is 50 halfway through. The layout params must be MarginLayoutParams or
        // the cast throws.
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                lp.bottomMargin = (int)(newValue  * interpolatedTime);
                view.setLayoutParams(lp);
            }
        };
        a.setDuration(duration);
        view.startAnimation(a);
    }

    // ------------------------------------- TRANSITION ------------------------------------------------

    public static void slideToRight(Context context, View view) {
        Animation slide = null;
        // The animation is loaded from resources on every call.
        slide = AnimationUtils.loadAnimation(context, R.anim.slide_right);
        view.startAnimation(slide);
    }

    public static void slideToLeft(Context context, View view) {
        Animation slide = null;
        slide = AnimationUtils.loadAnimation(context, R.anim.slide_left);
        view.startAnimation(slide);
    }
}
