/*
 * Assigns MyInfoView's two text views from the layout by id and clears them on unbind; no click
 * listeners are involved, so unbind only nulls fields.
 */
package com.elvavia.android2.UI.Views.Account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvavia.android2.R;

public class MyInfoView_ViewBinding implements Unbinder {
  private MyInfoView target;

  @UiThread
  public MyInfoView_ViewBinding(MyInfoView target) {
    // Uses the target itself as the root to search.
    this(target, target);
  }

  @UiThread
  public MyInfoView_ViewBinding(MyInfoView target, View source) {
    this.target = target;

    // Throws through Utils if the id is missing or the view is not a TextView.
    target.nameUser = Utils.findRequiredViewAsType(source, R.id.nameUser, "field 'nameUser'", TextView.class);
    target.mailUser = Utils.findRequiredViewAsType(source, R.id.mailUser, "field 'mailUser'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyInfoView target = this.target;
    // A second unbind throws because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameUser = null;
    target.mailUser = null;
  }
}
