/*
 * Looks up LoginActivity's views by id under a source view and assigns them to the activity's
 * fields, then loads the login validation error text from resources. unbind drops the view
 * references again and must run at most once, since a second call throws.
 */
package com.elvavia.android2.UI.Activities.OnBoarding;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvavia.android2.R;
import com.elvavia.android2.UI.Views.Login.OnBoardingView;
import com.yqritc.scalablevideoview.ScalableVideoView;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Searches from the window's decor view, so the activity's content view must already be set or
    // the required lookups below fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    // Each required lookup throws with a message naming the field if the id is absent or the view
    // has another type.
    target.mVideoPlayer = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'mVideoPlayer'", ScalableVideoView.class);
    target.mOnBoardingView = Utils.findRequiredViewAsType(source, R.id.onBoardingView, "field 'mOnBoardingView'", OnBoardingView.class);
    target.mOrangePatternView = Utils.findRequiredView(source, R.id.orangePatternView, "field 'mOrangePatternView'");
    target.pagerLoginOnboarding = Utils.findRequiredViewAsType(source, R.id.pagerLoginOnboarding, "field 'pagerLoginOnboarding'", ViewPager.class);
    target.pagerSignUpOnBoarding = Utils.findRequiredViewAsType(source, R.id.pagerSignUpContainerView, "field 'pagerSignUpOnBoarding'", ViewPager.class);
    target.mVideoViewBlurred = Utils.findRequiredViewAsType(source, R.id.video_view_blurred, "field 'mVideoViewBlurred'", ScalableVideoView.class);
    Context context = source.getContext();
    // Read once through the source view's context; unbind leaves this string in place, unlike the
    // view fields.
    target.loginValidError = context.getResources().getString(R.string.login_error_valid);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // Clearing target before the fields makes a repeated unbind fail fast instead of nulling the
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVideoPlayer = null;
    target.mOnBoardingView = null;
    target.mOrangePatternView = null;
    target.pagerLoginOnboarding = null;
    target.pagerSignUpOnBoarding = null;
    target.mVideoViewBlurred = null;
  }
}
