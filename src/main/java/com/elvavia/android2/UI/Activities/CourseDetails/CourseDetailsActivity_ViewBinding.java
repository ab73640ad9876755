/*
 * Binds CourseDetailsActivity's view fields to views found under a root view and wires the back
 * button's click to target.onClick(). Required views must be present or binding fails, while
 * optional ones stay null when the layout lacks them. unbind clears every field and the click
 * listener, and may run only once per binding.
 */
package com.elvavia.android2.UI.Activities.CourseDetails;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elvavia.android2.R;
import com.elvavia.android2.UI.Adapters.Details.SizeMaxViewPager;
import com.elvavia.android2.UI.Views.Details.BaseDetailsView;
import com.elvavia.android2.UI.Views.Details.ChaptersView;
import com.elvavia.android2.UI.Views.Details.RecommendedCoursesView;
import com.elvavia.android2.UI.Views.Details.ReviewView;
import com.elvavia.android2.UI.Views.Details.VideoDetailsView;

public class CourseDetailsActivity_ViewBinding implements Unbinder {
  private CourseDetailsActivity target;

  private View backButtonView;

  @UiThread
  public CourseDetailsActivity_ViewBinding(CourseDetailsActivity target) {
    // Without an explicit root, views are looked up from the activity window's decor view, so
    // setContentView must have run first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CourseDetailsActivity_ViewBinding(final CourseDetailsActivity target, View source) {
    this.target = target;

    View view;
    // leftPart, reviewView, recommendedCoursesView, chaptersView, mViewPager and tabLayoutDetails
    // are looked up as optional and stay null when their IDs are absent, so the activity must
    // check them before use.
    target.leftPart = Utils.findOptionalViewAsType(source, R.id.leftPart, "field 'leftPart'", RelativeLayout.class);
    // findRequiredViewAsType throws IllegalStateException naming the field when the ID is missing
    // or the view has another type.
    target.baseDetailsView = Utils.findRequiredViewAsType(source, R.id.baseDetailsView, "field 'baseDetailsView'", BaseDetailsView.class);
    target.videoView = Utils.findRequiredViewAsType(source, R.id.video, "field 'videoView'", VideoDetailsView.class);
    target.reviewView = Utils.findOptionalViewAsType(source, R.id.reviewView, "field 'reviewView'", ReviewView.class);
    target.recommendedCoursesView = Utils.findOptionalViewAsType(source, R.id.recommendedCoursesView, "field 'recommendedCoursesView'", RecommendedCoursesView.class);
    target.chaptersView = Utils.findOptionalViewAsType(source, R.id.chapters_view, "field 'chaptersView'", ChaptersView.class);
    view = Utils.findRequiredView(source, R.id.back_button, "field 'backButton' and method 'onClick'");
    target.backButton = Utils.castView(view, R.id.back_button, "field 'backButton'", Button.class);
    // The back button view is kept so unbind can detach its listener after the field on the target
    // is cleared.
    backButtonView = view;
    // The debouncing listener drops clicks that arrive while a previous click is still being
    // handled, so a double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.courseLiked = Utils.findRequiredViewAsType(source, R.id.course_liked, "field 'courseLiked'", CheckBox.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.course_details_scrollview, "field 'mScrollView'", ScrollView.class);
    target.mViewPager = Utils.findOptionalViewAsType(source, R.id.pagerDetailsCourse, "field 'mViewPager'", SizeMaxViewPager.class);
    target.tabLayoutDetails = Utils.findOptionalViewAsType(source, R.id.tabLayoutDetails, "field 'tabLayoutDetails'", TabLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CourseDetailsActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.leftPart = null;
    target.baseDetailsView = null;
    target.videoView = null;
    target.reviewView = null;
    target.recommendedCoursesView = null;
    target.chaptersView = null;
    target.backButton = null;
    target.courseLiked = null;
    target.mScrollView = null;
    target.mViewPager = null;
    target.tabLayoutDetails = null;

    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
