/*
 * ButterKnife binding for RecommendedCoursesView. The constructor finds the recycler by id in the
 * source view and assigns it to the target's field. unbind clears that field and the stored
 * target, so a second call throws IllegalStateException.
 */
package com.elvavia.android2.UI.Views.Details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvavia.android2.R;

public class RecommendedCoursesView_ViewBinding implements Unbinder {
  private RecommendedCoursesView target;

  @UiThread
  public RecommendedCoursesView_ViewBinding(RecommendedCoursesView target) {
    // Uses the view itself as the source, so the search covers its own inflated children.
    this(target, target);
  }

  @UiThread
  public RecommendedCoursesView_ViewBinding(RecommendedCoursesView target, View source) {
    this.target = target;

    target.recyclerRecommendedCourses = Utils.findRequiredViewAsType(source, R.id.recyclerRecommendedCourses, "field 'recyclerRecommendedCourses'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecommendedCoursesView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerRecommendedCourses = null;
  }
}
