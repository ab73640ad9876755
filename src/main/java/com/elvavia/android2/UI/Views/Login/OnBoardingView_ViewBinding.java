/*
 * Assigns the page indicator and the pager to the target, and wires the login, sign-up and skip
 * views to three separate no-argument methods, so each handler knows its source without inspecting
 * a view. References to the three clicked views stay in this binding for unbind. unbind clears the
 * two fields, detaches the listeners, and throws on a second call.
 */
package com.elvavia.android2.UI.Views.Login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elvavia.android2.R;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * Written by hand in the form ButterKnife generates: binds the pager and its indicator; login,
 * sign-up and skip click into their own methods.
 */
public class OnBoardingView_ViewBinding implements Unbinder {
  private OnBoardingView target;

  /**
   * These are not target fields; they are kept only for unbind.
   */
  private View onBoardingLoginView;
  private View onBoardingSignUpView;
  private View onBoardingSkipButtonView;

  @UiThread
  public OnBoardingView_ViewBinding(OnBoardingView target) {
    this(target, target);
  }

  @UiThread
  public OnBoardingView_ViewBinding(final OnBoardingView target, View source) {
    this.target = target;

    View view;
    // Requires the viewpagerindicator library's CirclePageIndicator at this id.
    target.circlePage = Utils.findRequiredViewAsType(source, R.id.circlePageOnboarding, "field 'circlePage'", CirclePageIndicator.class);
    // This must be a support v4 ViewPager; the binding only stores it and does not attach the
    // indicator to it.
    target.pager = Utils.findRequiredViewAsType(source, R.id.pagerOnboarding, "field 'pager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.onBoardingLogin, "method 'onClickLogin'");
    onBoardingLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view p0 is not passed on, because onClickLogin takes no arguments.
        target.onClickLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.onBoardingSignUp, "method 'onClickSignUp'");
    onBoardingSignUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSignUp();
      }
    });
    view = Utils.findRequiredView(source, R.id.onBoardingSkipButton, "method 'onClickSkip'");
    onBoardingSkipButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSkip();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OnBoardingView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.circlePage = null;
    target.pager = null;

    // Detaching the listeners stops the anonymous classes, which capture target, from keeping it
    // reachable through the views.
    onBoardingLoginView.setOnClickListener(null);
    onBoardingLoginView = null;
    onBoardingSignUpView.setOnClickListener(null);
    onBoardingSignUpView = null;
    onBoardingSkipButtonView.setOnClickListener(null);
    onBoardingSkipButtonView = null;
  }
}
