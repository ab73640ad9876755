/*
 * Connects a BaseDetailsView to its child views. The constructor looks up the view for each bound
 * field by id in source, stores it in the target and wires the four clickable views to the
 * target's onClick. unbind undoes this by clearing the fields and click listeners, and it may be
 * called only once per binding. The four clickable views are also kept here because unbind needs
 * them to remove their listeners.
 */
package com.elvavia.android2.UI.Views.Details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elvavia.android2.R;

public class BaseDetailsView_ViewBinding implements Unbinder {
  /**
   * The bound view; it is null after unbind, which marks the binding as cleared.
   */
  private BaseDetailsView target;

  private View downloadCourseView;
  private View attestationView;
  private View buyButtonCourseView;
  private View buttonMoreDetailsView;

  /**
   * Searches the target's own hierarchy, which holds the views inflated by its init.
   */
  @UiThread
  public BaseDetailsView_ViewBinding(BaseDetailsView target) {
    this(target, target);
  }

  @UiThread
  public BaseDetailsView_ViewBinding(final BaseDetailsView target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if no view has the id or if the view is not of the given
    // class; the quoted name appears in that error.
    target.titleCourse = Utils.findRequiredViewAsType(source, R.id.titleCourse, "field 'titleCourse'", TextView.class);
    target.littleDescriptionCourse = Utils.findRequiredViewAsType(source, R.id.littleDescriptionCourse, "field 'littleDescriptionCourse'", TextView.class);
    target.trainerCourse = Utils.findRequiredViewAsType(source, R.id.trainerCourse, "field 'trainerCourse'", TextView.class);
    target.rateCourse = Utils.findRequiredViewAsType(source, R.id.rateCourse, "field 'rateCourse'", RatingBar.class);
    target.viewsCourse = Utils.findRequiredViewAsType(source, R.id.viewsCourse, "field 'viewsCourse'", TextView.class);
    target.priceCourse = Utils.findRequiredViewAsType(source, R.id.priceCourse, "field 'priceCourse'", TextView.class);
    // Each clickable view is looked up once and then cast, so the same instance receives both the
    // field and the listener.
    view = Utils.findRequiredView(source, R.id.downloadCourse, "field 'downloadView' and method 'onClick'");
    target.downloadView = Utils.castView(view, R.id.downloadCourse, "field 'downloadView'", DownloadButtonView.class);
    downloadCourseView = view;
    // DebouncingOnClickListener drops further clicks until the main thread has finished handling
    // the current one, so a fast double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Passes on the clicked view, whose id selects the case in onClick.
        target.onClick(p0);
      }
    });
    target.coursePercentage = Utils.findRequiredViewAsType(source, R.id.course_percentage, "field 'coursePercentage'", TextView.class);
    target.courseProgressBar = Utils.findRequiredViewAsType(source, R.id.course_progress_bar, "field 'courseProgressBar'", ProgressBar.class);
    target.progressionCourse = Utils.findRequiredViewAsType(source, R.id.progressionCourse, "field 'progressionCourse'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.attestation, "field 'attestation' and method 'onClick'");
    target.attestation = Utils.castView(view, R.id.attestation, "field 'attestation'", Button.class);
    attestationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.buyButtonCourse, "field 'buyButtonCourse' and method 'onClick'");
    target.buyButtonCourse = Utils.castView(view, R.id.buyButtonCourse, "field 'buyButtonCourse'", Button.class);
    buyButtonCourseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonMoreDetails, "field 'buttonMoreDetails' and method 'onClick'");
    target.buttonMoreDetails = Utils.castView(view, R.id.buttonMoreDetails, "field 'buttonMoreDetails'", Button.class);
    buttonMoreDetailsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.courseFinished = Utils.findRequiredViewAsType(source, R.id.courseFinished, "field 'courseFinished'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseDetailsView target = this.target;
    // A second call fails here, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields lets the views be released even if the target outlives them.
    target.titleCourse = null;
    target.littleDescriptionCourse = null;
    target.trainerCourse = null;
    target.rateCourse = null;
    target.viewsCourse = null;
    target.priceCourse = null;
    target.downloadView = null;
    target.coursePercentage = null;
    target.courseProgressBar = null;
    target.progressionCourse = null;
    target.attestation = null;
    target.buyButtonCourse = null;
    target.buttonMoreDetails = null;
    target.courseFinished = null;

    // Removing the listeners drops their reference to the target.
    downloadCourseView.setOnClickListener(null);
    downloadCourseView = null;
    attestationView.setOnClickListener(null);
    attestationView = null;
    buyButtonCourseView.setOnClickListener(null);
    buyButtonCourseView = null;
    buttonMoreDetailsView.setOnClickListener(null);
    buttonMoreDetailsView = null;
  }
}
