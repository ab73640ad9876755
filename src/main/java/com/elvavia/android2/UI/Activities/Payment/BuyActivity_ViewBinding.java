/*
 * Binds a BuyActivity to its layout. It looks up the card icon and card texts, the new-card and
 * existing-card layouts, the modify and pay controls, the toolbar with its title and the
 * explanation text. It then reads eleven strings from resources into the activity. Clicks on the
 * new-card layout, the modify control and the pay button all go to one onClick(View), which gets
 * the clicked view to tell them apart. unbind() may run once: it nulls the ten view fields and
 * removes the three listeners, while the strings stay set.
 */
package com.elvavia.android2.UI.Activities.Payment;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elvavia.android2.R;

/**
 * Written by hand in the form ButterKnife generates: binds the card views, the toolbar and the
 * texts; the new card, modify and pay views click into onClick(View).
 */
public class BuyActivity_ViewBinding implements Unbinder {
  private BuyActivity target;

  /**
   * The three clickable views are kept so unbind() can remove their listeners after the activity's
   * fields are nulled.
   */
  private View layoutNewCardView;
  private View modifyButtonView;
  private View payButtonView;

  @UiThread
  public BuyActivity_ViewBinding(BuyActivity target) {
    // The decor view is the search root, so the activity's layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BuyActivity_ViewBinding(final BuyActivity target, View source) {
    this.target = target;

    // This variable is reused for each clickable view: the view is found, cast into its field,
    // kept, and then given a listener.
    View view;
    // A missing id or a view of the wrong class throws IllegalStateException, and the message
    // names the field.
    target.cardIcon = Utils.findRequiredViewAsType(source, R.id.buy_card_icon, "field 'cardIcon'", ImageView.class);
    target.textviewCardBrand = Utils.findRequiredViewAsType(source, R.id.buy_textview_card_brand, "field 'textviewCardBrand'", TextView.class);
    target.textviewCardNumber = Utils.findRequiredViewAsType(source, R.id.buy_textview_card_number, "field 'textviewCardNumber'", TextView.class);
    // The new-card row is a RelativeLayout, yet it takes clicks through the same path as the
    // buttons.
    view = Utils.findRequiredView(source, R.id.buy_layout_new_card, "field 'layoutNewCard' and method 'onClick'");
    target.layoutNewCard = Utils.castView(view, R.id.buy_layout_new_card, "field 'layoutNewCard'", RelativeLayout.class);
    layoutNewCardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The existing-card layout gets no listener, so of the two card layouts only the new-card one
    // reacts to clicks.
    target.layoutExistingCard = Utils.findRequiredViewAsType(source, R.id.buy_layout_existing_card, "field 'layoutExistingCard'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.buy_modify_btn, "field 'modifyButton' and method 'onClick'");
    // The modify control is bound as a TextView, so the layout must declare it as a TextView or a
    // subclass.
    target.modifyButton = Utils.castView(view, R.id.buy_modify_btn, "field 'modifyButton'", TextView.class);
    modifyButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.pay_button, "field 'payButton' and method 'onClick'");
    target.payButton = Utils.castView(view, R.id.pay_button, "field 'payButton'", Button.class);
    payButtonView = view;
    // Same debounced path: a click that lands before the previous one is handled is dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.toolbarBuyCourseTitle = Utils.findRequiredViewAsType(source, R.id.toolbarBuyCourseTitle, "field 'toolbarBuyCourseTitle'", TextView.class);
    target.textviewExplanation = Utils.findRequiredViewAsType(source, R.id.buy_card_textview_explanation, "field 'textviewExplanation'", TextView.class);
    // The strings come from the source view's context, so they match its current locale.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.addCard = res.getString(R.string.buy_add_card);
    target.pay = res.getString(R.string.buy_pay);
    target.choosePayment = res.getString(R.string.buy_payment_choose);
    target.addPayment = res.getString(R.string.buy_payment_add);
    target.errorDiffCards = res.getString(R.string.buy_error_diff_cards);
    target.toolbarTitleCourse = res.getString(R.string.buy_toolbar_title_course);
    target.toolbarSubscription = res.getString(R.string.buy_toolbar_title_subscription);
    target.buyCourseExplanation = res.getString(R.string.buy_course_explanation);
    target.subscriptionExplanation = res.getString(R.string.buy_subscription_explanation);
    target.courseNamePlaceholder = res.getString(R.string.course_name_placeholder);
    target.subscriptionNamePlaceholder = res.getString(R.string.subscription_name_placeholder);
  }

  @Override
  @CallSuper
  public void unbind() {
    BuyActivity target = this.target;
    // A second unbind() throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cardIcon = null;
    target.textviewCardBrand = null;
    target.textviewCardNumber = null;
    target.layoutNewCard = null;
    target.layoutExistingCard = null;
    target.modifyButton = null;
    target.payButton = null;
    target.toolbar = null;
    target.toolbarBuyCourseTitle = null;
    target.textviewExplanation = null;

    // Listeners are removed after the fields are nulled, since the kept views still hold them.
    layoutNewCardView.setOnClickListener(null);
    layoutNewCardView = null;
    modifyButtonView.setOnClickListener(null);
    modifyButtonView = null;
    payButtonView.setOnClickListener(null);
    payButtonView = null;
  }
}
