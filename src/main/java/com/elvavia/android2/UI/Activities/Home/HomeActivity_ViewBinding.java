/*
 * Binds a HomeActivity to its layout. The four tab content views and the bottom navigation bar go
 * into the activity's fields, and three colour ints are resolved from resources. unbind() clears
 * only the five view fields and may run once; the colours are plain ints and keep their values.
 */
package com.elvavia.android2.UI.Activities.Home;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvavia.android2.R;
import com.elvavia.android2.UI.Views.Account.AccountParentView;
import com.elvavia.android2.UI.Views.Courses.CoursesView;
import com.elvavia.android2.UI.Views.Home.HomeView;
import com.elvavia.android2.UI.Views.Search.SearchView;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

/**
 * Written by hand in the form ButterKnife generates: binds the four tab views, the bottom bar and
 * its colours.
 */
public class HomeActivity_ViewBinding implements Unbinder {
  private HomeActivity target;

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target) {
    // Uses the decor view as the search root, which holds the activity's layout once it is set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException when the id is absent or its view is not of the
    // requested class, and the message names the field.
    target.homeView = Utils.findRequiredViewAsType(source, R.id.homeView, "field 'homeView'", HomeView.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.searchView, "field 'searchView'", SearchView.class);
    target.coursesView = Utils.findRequiredViewAsType(source, R.id.coursesView, "field 'coursesView'", CoursesView.class);
    target.accountParentView = Utils.findRequiredViewAsType(source, R.id.accountParentView, "field 'accountParentView'", AccountParentView.class);
    target.bottomNavigation = Utils.findRequiredViewAsType(source, R.id.bottom_navigation, "field 'bottomNavigation'", AHBottomNavigation.class);
    Context context = source.getContext();
    // ContextCompat.getColor resolves the colour through this context, using its theme on platform
    // versions that support themed colours.
    target.accentColor = ContextCompat.getColor(context, R.color.colorAccent);
    target.inactiveColor = ContextCompat.getColor(context, R.color.Icon);
    target.clear = ContextCompat.getColor(context, R.color.Clear);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeActivity target = this.target;
    // Throws on a second call, since the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.homeView = null;
    target.searchView = null;
    target.coursesView = null;
    target.accountParentView = null;
    target.bottomNavigation = null;
  }
}
