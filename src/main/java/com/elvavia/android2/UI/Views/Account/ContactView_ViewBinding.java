/*
 * Finds the mail and phone views in the source view and gives each a debounced click listener that
 * passes the clicked view to the target's onClick(View). It keeps both views so unbind can detach
 * them, and unbind works only once.
 */
package com.elvavia.android2.UI.Views.Account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elvavia.android2.R;

/**
 * Written by hand in the form ButterKnife generates: the mail and phone views click into
 * onClick(View).
 */
public class ContactView_ViewBinding implements Unbinder {
  private ContactView target;

  private View contactMailView;
  private View contactNumeroView;

  @UiThread
  public ContactView_ViewBinding(ContactView target) {
    // The view binds itself: it is both the target and the tree searched for the ids.
    this(target, target);
  }

  @UiThread
  public ContactView_ViewBinding(final ContactView target, View source) {
    this.target = target;

    View view;
    // This throws when the id is absent from source; the quoted text names the binding in that
    // error.
    view = Utils.findRequiredView(source, R.id.contactMail, "method 'onClick'");
    contactMailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.contactNumero, "method 'onClick'");
    contactNumeroView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ContactView target = this.target;
    // A second unbind throws here instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    contactMailView.setOnClickListener(null);
    contactMailView = null;
    contactNumeroView.setOnClickListener(null);
    contactNumeroView = null;
  }
}
