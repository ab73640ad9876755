/*
 * Fills the target's list and empty-state fields from the source view, checking the type of each
 * typed field. unbind empties the same four fields, and calling it a second time throws.
 */
package com.elvavia.android2.UI.Views.Courses;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import carbon.widget.RecyclerView;

import com.elvavia.android2.R;

/**
 * Written by hand in the form ButterKnife generates: binds the list and its empty-state views.
 */
public class CourseDownloadedView_ViewBinding implements Unbinder {
  private CourseDownloadedView target;

  @UiThread
  public CourseDownloadedView_ViewBinding(CourseDownloadedView target) {
    // This single-argument form is for a view that holds its own children.
    this(target, target);
  }

  @UiThread
  public CourseDownloadedView_ViewBinding(CourseDownloadedView target, View source) {
    this.target = target;

    // Each R.id must exist in the inflated layout, or the lookup throws with the quoted field name
    // in its message.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.blankScreen = Utils.findRequiredView(source, R.id.blankScreen, "field 'blankScreen'");
    target.blankMessage = Utils.findRequiredViewAsType(source, R.id.blankMessage, "field 'blankMessage'", TextView.class);
    target.blankTitle = Utils.findRequiredViewAsType(source, R.id.blankTitle, "field 'blankTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CourseDownloadedView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields lets the views be collected while the target object lives on.
    target.recyclerView = null;
    target.blankScreen = null;
    target.blankMessage = null;
    target.blankTitle = null;
  }
}
