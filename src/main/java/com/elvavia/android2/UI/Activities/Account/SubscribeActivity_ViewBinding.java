/*
 * Connects a SubscribeActivity to its layout. The constructor looks up the subscription list, the
 * contact button and the close image by id and stores them in the activity's fields. It then sends
 * clicks on both views to the activity's onClick(View), passing the clicked view so the activity
 * can tell them apart. unbind() undoes this once, clearing the fields and removing both listeners.
 */
package com.elvavia.android2.UI.Activities.Account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elvavia.android2.R;
import com.elvavia.android2.UI.Utils.UnscrollableRecyclerView;

/**
 * Written by hand in the form ButterKnife generates: binds the list; the contact and close views
 * click into onClick(View).
 */
public class SubscribeActivity_ViewBinding implements Unbinder {
  private SubscribeActivity target;

  /**
   * These views are kept only so unbind() can remove their click listeners after the activity's
   * fields are cleared.
   */
  private View questionContactUsView;
  private View closeButtonView;

  @UiThread
  public SubscribeActivity_ViewBinding(SubscribeActivity target) {
    // With no view given, lookups start at the window's decor view, so the activity's content view
    // must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SubscribeActivity_ViewBinding(final SubscribeActivity target, View source) {
    this.target = target;

    View view;
    // If the id is missing or the view is of another class, this throws IllegalStateException, and
    // the message carries the quoted description.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.subcriptions_recyclerview, "field 'mRecyclerView'", UnscrollableRecyclerView.class);
    view = Utils.findRequiredView(source, R.id.subscription_contact_us_btn, "field 'questionContactUs' and method 'onClick'");
    target.questionContactUs = Utils.castView(view, R.id.subscription_contact_us_btn, "field 'questionContactUs'", Button.class);
    questionContactUsView = view;
    // Debounced: a click that arrives before the previous one has been handled is dropped and
    // never reaches onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.closeButton, "field 'closeButton' and method 'onClick'");
    target.closeButton = Utils.castView(view, R.id.closeButton, "field 'closeButton'", ImageView.class);
    closeButtonView = view;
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
    SubscribeActivity target = this.target;
    // A second unbind() throws here, because the first one sets target to null before doing
    // anything else.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.questionContactUs = null;
    target.closeButton = null;

    questionContactUsView.setOnClickListener(null);
    questionContactUsView = null;
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
  }
}
