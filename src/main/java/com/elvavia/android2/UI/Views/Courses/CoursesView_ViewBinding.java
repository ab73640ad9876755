/*
 * Finds the tab strip and the pager in the source view and assigns them to the target's fields.
 * unbind clears both fields, and only the first call succeeds.
 */
package com.elvavia.android2.UI.Views.Courses;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvavia.android2.R;

/**
 * Written by hand in the form ButterKnife generates: binds the tabs and the pager of the four
 * lists.
 */
public class CoursesView_ViewBinding implements Unbinder {
  private CoursesView target;

  @UiThread
  public CoursesView_ViewBinding(CoursesView target) {
    // Used when the view binds its own children.
    this(target, target);
  }

  @UiThread
  public CoursesView_ViewBinding(CoursesView target, View source) {
    this.target = target;

    // The support design TabLayout and the v4 ViewPager are required; another class at these ids
    // makes the lookup throw.
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CoursesView target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabLayout = null;
    target.pager = null;
  }
}
