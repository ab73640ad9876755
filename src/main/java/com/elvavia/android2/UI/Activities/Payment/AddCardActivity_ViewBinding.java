/*
 * Binds an AddCardActivity to its layout. The card number, CVC and expiry fields, the toolbar and
 * the save button go into the activity's fields. A save click calls the activity's no-argument
 * onClick(), so the clicked view is not passed on. unbind() clears the five fields once and
 * detaches the save listener.
 */
package com.elvavia.android2.UI.Activities.Payment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elvavia.android2.R;

/**
 * Written by hand in the form ButterKnife generates: binds the card fields and the toolbar; save
 * clicks go to onClick().
 */
public class AddCardActivity_ViewBinding implements Unbinder {
  private AddCardActivity target;

  /**
   * Held only so unbind() can remove the save button's listener.
   */
  private View addCardSaveBtnView;

  @UiThread
  public AddCardActivity_ViewBinding(AddCardActivity target) {
    // Searches from the decor view, so the activity's layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddCardActivity_ViewBinding(final AddCardActivity target, View source) {
    this.target = target;

    View view;
    // The field types are this package's custom card edit texts; a layout view of another class
    // fails the lookup with IllegalStateException.
    target.addCardNumber = Utils.findRequiredViewAsType(source, R.id.add_card_number, "field 'addCardNumber'", CustomCardNumberEditText.class);
    target.addCardCvc = Utils.findRequiredViewAsType(source, R.id.add_card_cvc, "field 'addCardCvc'", CustomStripeEditText.class);
    target.addCardExpirationDate = Utils.findRequiredViewAsType(source, R.id.add_card_expiration_date, "field 'addCardExpirationDate'", CustomExpiryDateEditText.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // Found as a plain View first, so the same instance both fills the field and takes the
    // listener.
    view = Utils.findRequiredView(source, R.id.add_card_save_btn, "field 'addCardSaveBtn' and method 'onClick'");
    target.addCardSaveBtn = Utils.castView(view, R.id.add_card_save_btn, "field 'addCardSaveBtn'", Button.class);
    addCardSaveBtnView = view;
    // Debounced, so a quick second tap that arrives before the first has been handled does not
    // reach onClick().
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AddCardActivity target = this.target;
    // A second unbind() throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.addCardNumber = null;
    target.addCardCvc = null;
    target.addCardExpirationDate = null;
    target.toolbar = null;
    target.addCardSaveBtn = null;

    // Removing the listener drops the anonymous class's reference to the activity.
    addCardSaveBtnView.setOnClickListener(null);
    addCardSaveBtnView = null;
  }
}
