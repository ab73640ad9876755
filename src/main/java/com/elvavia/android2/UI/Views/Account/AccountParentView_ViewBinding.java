/*
 * Connects the account host view's fields to child views found under a source view, and clears
 * them again on unbind. The one-argument constructor searches the host view itself.
 */
package com.elvavia.android2.UI.Views.Account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvavia.android2.R;

public class AccountParentView_ViewBinding implements Unbinder {
  private AccountParentView target;

  @UiThread
  public AccountParentView_ViewBinding(AccountParentView target) {
    this(target, target);
  }

  @UiThread
  public AccountParentView_ViewBinding(AccountParentView target, View source) {
    this.target = target;

    // Optional lookups leave a field null when the layout has no view with that id, which is how
    // the host detects which panes exist.
    target.contactView = Utils.findOptionalViewAsType(source, R.id.contactView, "field 'contactView'", ContactView.class);
    target.extendSubscribeView = Utils.findOptionalViewAsType(source, R.id.extendSubscribeView, "field 'extendSubscribeView'", ExtendSubscribeView.class);
    target.myInfoView = Utils.findOptionalViewAsType(source, R.id.myInfoView, "field 'myInfoView'", MyInfoView.class);
    target.settingsView = Utils.findOptionalViewAsType(source, R.id.settingsView, "field 'settingsView'", SettingsView.class);
    target.container = Utils.findOptionalViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    // The menu view is required: if it is missing, the lookup throws instead of returning null.
    target.accountView = Utils.findRequiredViewAsType(source, R.id.accountView, "field 'accountView'", AccountView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AccountParentView target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contactView = null;
    target.extendSubscribeView = null;
    target.myInfoView = null;
    target.settingsView = null;
    target.container = null;
    target.accountView = null;
  }
}
