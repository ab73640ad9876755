/*
 * Assigns the toolbar title and the sections list from the source view to the target, and unbind
 * releases them. A second unbind throws.
 */
package com.elvavia.android2.UI.Views.Home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvavia.android2.R;

/**
 * Written by hand in the form ButterKnife generates: binds the title and the sections list.
 */
public class HomeView_ViewBinding implements Unbinder {
  private HomeView target;

  @UiThread
  public HomeView_ViewBinding(HomeView target) {
    this(target, target);
  }

  @UiThread
  public HomeView_ViewBinding(HomeView target, View source) {
    this.target = target;

    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbarHomeTitle, "field 'toolbarTitle'", TextView.class);
    // This is the support-library v7 RecyclerView, unlike the carbon one in the course lists, so
    // homeRecyclerView must be that class or a subclass.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.homeRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields leaves the target holding no view references.
    target.toolbarTitle = null;
    target.mRecyclerView = null;
  }
}
