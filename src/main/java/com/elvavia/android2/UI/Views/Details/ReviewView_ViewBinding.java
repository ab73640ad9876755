/*
 * ButterKnife binding for ReviewView. The constructor finds fifteen child views by id in the
 * source view and assigns each to the matching field of the target: the average text, star bar,
 * review count, review list, spinner, five per-star bars and five per-star counts. Each lookup is
 * required, so a missing id or wrong type fails at bind time. unbind nulls every field and the
 * stored target, and a second call throws IllegalStateException.
 */
package com.elvavia.android2.UI.Views.Details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvavia.android2.R;

public class ReviewView_ViewBinding implements Unbinder {
  private ReviewView target;

  @UiThread
  public ReviewView_ViewBinding(ReviewView target) {
    // Searches the view's own hierarchy, because the target is also the source.
    this(target, target);
  }

  @UiThread
  public ReviewView_ViewBinding(ReviewView target, View source) {
    // Every id must exist in the layout that ReviewView.init inflates before binding, because each
    // lookup below is required.
    this.target = target;

    target.averageRate = Utils.findRequiredViewAsType(source, R.id.averageRate, "field 'averageRate'", TextView.class);
    target.rateCourse = Utils.findRequiredViewAsType(source, R.id.rateCourse, "field 'rateCourse'", RatingBar.class);
    target.reviewsCount = Utils.findRequiredViewAsType(source, R.id.reviewsCount, "field 'reviewsCount'", TextView.class);
    target.recyclerReviews = Utils.findRequiredViewAsType(source, R.id.recyclerReviews, "field 'recyclerReviews'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.progressFive = Utils.findRequiredViewAsType(source, R.id.progressFive, "field 'progressFive'", ProgressBar.class);
    target.progressFour = Utils.findRequiredViewAsType(source, R.id.progressFour, "field 'progressFour'", ProgressBar.class);
    target.progressThree = Utils.findRequiredViewAsType(source, R.id.progressThree, "field 'progressThree'", ProgressBar.class);
    target.progressTwo = Utils.findRequiredViewAsType(source, R.id.progressTwo, "field 'progressTwo'", ProgressBar.class);
    target.progressOne = Utils.findRequiredViewAsType(source, R.id.progressOne, "field 'progressOne'", ProgressBar.class);
    target.fiveCount = Utils.findRequiredViewAsType(source, R.id.fiveCount, "field 'fiveCount'", TextView.class);
    target.fourCount = Utils.findRequiredViewAsType(source, R.id.fourCount, "field 'fourCount'", TextView.class);
    target.threeCount = Utils.findRequiredViewAsType(source, R.id.threeCount, "field 'threeCount'", TextView.class);
    target.twoCount = Utils.findRequiredViewAsType(source, R.id.twoCount, "field 'twoCount'", TextView.class);
    target.oneCount = Utils.findRequiredViewAsType(source, R.id.oneCount, "field 'oneCount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copies the target to a local and clears the field first, so a repeat call sees null and
    // throws instead of clearing the fields twice.
    ReviewView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops every view reference, so the views are no longer held through these fields after
    // unbinding.
    target.averageRate = null;
    target.rateCourse = null;
    target.reviewsCount = null;
    target.recyclerReviews = null;
    target.progressBar = null;
    target.progressFive = null;
    target.progressFour = null;
    target.progressThree = null;
    target.progressTwo = null;
    target.progressOne = null;
    target.fiveCount = null;
    target.fourCount = null;
    target.threeCount = null;
    target.twoCount = null;
    target.oneCount = null;
  }
}
