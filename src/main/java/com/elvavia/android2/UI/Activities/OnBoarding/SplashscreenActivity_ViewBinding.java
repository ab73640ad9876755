/*
 * Finds SplashscreenActivity's root layout and no-internet bar by id under a source view and
 * assigns them to the activity's fields; unbind clears both fields and throws if it is called
 * twice.
 */
package com.elvavia.android2.UI.Activities.OnBoarding;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvavia.android2.R;

public class SplashscreenActivity_ViewBinding implements Unbinder {
  private SplashscreenActivity target;

  @UiThread
  public SplashscreenActivity_ViewBinding(SplashscreenActivity target) {
    // Searches from the decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SplashscreenActivity_ViewBinding(SplashscreenActivity target, View source) {
    this.target = target;

    target.activitySplashscreen = Utils.findRequiredViewAsType(source, R.id.activity_splashscreen, "field 'activitySplashscreen'", RelativeLayout.class);
    target.noInternetBar = Utils.findRequiredViewAsType(source, R.id.no_internet_bar, "field 'noInternetBar'", CoordinatorLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SplashscreenActivity target = this.target;
    // Detaching target before clearing the fields makes a second unbind fail fast.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.activitySplashscreen = null;
    target.noInternetBar = null;
  }
}
