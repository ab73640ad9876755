/*
 * Binds the two TextView fields of OnBoardingPagerAdapter to views found by id in a source view,
 * and clears them again on unbind. findRequiredViewAsType throws when an id is absent, so both
 * views must exist in the source. Unbind may run only once; a second call throws
 * IllegalStateException.
 */
package com.elvavia.android2.UI.Adapters.Login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvavia.android2.R;

public class OnBoardingPagerAdapter_ViewBinding implements Unbinder {
  private OnBoardingPagerAdapter target;

  @UiThread
  public OnBoardingPagerAdapter_ViewBinding(OnBoardingPagerAdapter target, View source) {
    this.target = target;

    target.onBoardingPagerTitle = Utils.findRequiredViewAsType(source, R.id.onBoardingPagerTitle, "field 'onBoardingPagerTitle'", TextView.class);
    target.onBoardingPagerSubtitle = Utils.findRequiredViewAsType(source, R.id.onBoardingPagerSubtitle, "field 'onBoardingPagerSubtitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OnBoardingPagerAdapter target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so any later unbind trips the check above.
    this.target = null;

    target.onBoardingPagerTitle = null;
    target.onBoardingPagerSubtitle = null;
  }
}
