/*
 * Connects an AccountView to the views of its inflated layout and later releases them. The
 * constructor looks up each required view by id inside the source view, casts it to the field's
 * type and stores it on the target. Views that also take clicks get a debouncing listener that
 * forwards to the target's single onClick, and each is kept in a private field as well. unbind
 * reverses all of this and may run only once, after which the binding holds no target.
 */
package com.elvavia.android2.UI.Views.Account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elvavia.android2.R;

/**
 * Implements Unbinder so the owner can call unbind when the views go away, which releases the
 * target's view references and the click listeners.
 */
public class AccountView_ViewBinding implements Unbinder {
  /**
   * The bound view; non-null from construction until unbind, which uses null to detect a second
   * call.
   */
  private AccountView target;

  /**
   * Kept only so unbind can detach this view's click listener; each of the other view fields below
   * serves the same purpose for its own clickable view.
   */
  private View view2131755584;

  private View view2131755585;

  private View view2131755586;

  private View view2131755587;

  private View view2131755597;

  private View view2131755589;

  private View view2131755591;

  private View view2131755595;

  private View view2131755593;

  @UiThread
  public AccountView_ViewBinding(AccountView target) {
    // Uses the target itself as the root to search, for a target that has already inflated its
    // layout into itself.
    this(target, target);
  }

  /**
   * Each lookup searches the source's subtree. A missing id or a wrong type makes Utils throw, and
   * the quoted text names the field and method in that error, so construction stops partway rather
   * than leaving a field null.
   */
  @UiThread
  public AccountView_ViewBinding(final AccountView target, View source) {
    this.target = target;

    View view;
    target.toolbarAccountTitle = Utils.findRequiredViewAsType(source, R.id.toolbarAccountTitle, "field 'toolbarAccountTitle'", TextView.class);
    target.toolbarAccount = Utils.findRequiredViewAsType(source, R.id.toolbarAccount, "field 'toolbarAccount'", Toolbar.class);
    target.statusSubscription = Utils.findRequiredViewAsType(source, R.id.statusSubscription, "field 'statusSubscription'", TextView.class);
    target.statusExpiration = Utils.findRequiredViewAsType(source, R.id.statusExpiration, "field 'statusExpiration'", TextView.class);
    target.overlayYearly = Utils.findRequiredViewAsType(source, R.id.overlayYearly, "field 'overlayYearly'", RelativeLayout.class);
    // findRequiredView followed by castView is used instead of findRequiredViewAsType because the
    // untyped view is also needed to attach the listener and to keep for unbind.
    view = Utils.findRequiredView(source, R.id.buttonSubscribe, "field 'buttonSubscribe' and method 'onClick'");
    target.buttonSubscribe = Utils.castView(view, R.id.buttonSubscribe, "field 'buttonSubscribe'", Button.class);
    view2131755584 = view;
    // The anonymous listener captures target, so this view holds a reference to the AccountView
    // until unbind clears the listener; DebouncingOnClickListener drops rapid repeat clicks before
    // doClick runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every clickable view shares this one handler, which must tell them apart by the view's
        // id.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonExtendSubscribe, "field 'buttonExtendSubscribe' and method 'onClick'");
    target.buttonExtendSubscribe = Utils.castView(view, R.id.buttonExtendSubscribe, "field 'buttonExtendSubscribe'", Button.class);
    view2131755585 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonSignup, "field 'buttonSignup' and method 'onClick'");
    target.buttonSignup = Utils.castView(view, R.id.buttonSignup, "field 'buttonSignup'", Button.class);
    view2131755586 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.accountMyInfo, "field 'accountMyInfo' and method 'onClick'");
    target.accountMyInfo = Utils.castView(view, R.id.accountMyInfo, "field 'accountMyInfo'", TextView.class);
    view2131755587 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Separators are bound as plain View, so no cast or listener is involved.
    target.separatorMyInfo = Utils.findRequiredView(source, R.id.separatorMyInfo, "field 'separatorMyInfo'");
    target.separatorContact = Utils.findRequiredView(source, R.id.separatorContact, "field 'separatorContact'");
    view = Utils.findRequiredView(source, R.id.accountDisconnect, "field 'accountDisconnect' and method 'onClick'");
    target.accountDisconnect = Utils.castView(view, R.id.accountDisconnect, "field 'accountDisconnect'", TextView.class);
    view2131755597 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.accountSettings, "field 'accountSettings' and method 'onClick'");
    target.accountSettings = Utils.castView(view, R.id.accountSettings, "field 'accountSettings'", TextView.class);
    view2131755589 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.accountHelp, "field 'accountHelp' and method 'onClick'");
    target.accountHelp = Utils.castView(view, R.id.accountHelp, "field 'accountHelp'", TextView.class);
    view2131755591 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.accountContact, "field 'accountContact' and method 'onClick'");
    target.accountContact = Utils.castView(view, R.id.accountContact, "field 'accountContact'", TextView.class);
    view2131755595 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.accountRateApp, "field 'accountRateApp' and method 'onClick'");
    target.accountRateApp = Utils.castView(view, R.id.accountRateApp, "field 'accountRateApp'", TextView.class);
    view2131755593 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // version is bound last and takes no clicks, so it gets no listener and no private field.
    target.version = Utils.findRequiredViewAsType(source, R.id.version, "field 'version'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying to a local lets the field be cleared first while the target's fields are still
    // reachable.
    AccountView target = this.target;
    // A second unbind finds null here and throws rather than silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarAccountTitle = null;
    target.toolbarAccount = null;
    target.statusSubscription = null;
    target.statusExpiration = null;
    target.overlayYearly = null;
    target.buttonSubscribe = null;
    target.buttonExtendSubscribe = null;
    target.buttonSignup = null;
    target.accountMyInfo = null;
    target.separatorMyInfo = null;
    target.separatorContact = null;
    target.accountDisconnect = null;
    target.accountSettings = null;
    target.accountHelp = null;
    target.accountContact = null;
    target.accountRateApp = null;
    target.version = null;

    // Removing each listener breaks the view-to-target link held by the anonymous listener;
    // without this the views could keep the AccountView reachable after unbinding.
    view2131755584.setOnClickListener(null);
    view2131755584 = null;
    view2131755585.setOnClickListener(null);
    view2131755585 = null;
    view2131755586.setOnClickListener(null);
    view2131755586 = null;
    view2131755587.setOnClickListener(null);
    view2131755587 = null;
    view2131755597.setOnClickListener(null);
    view2131755597 = null;
    view2131755589.setOnClickListener(null);
    view2131755589 = null;
    view2131755591.setOnClickListener(null);
    view2131755591 = null;
    view2131755595.setOnClickListener(null);
    view2131755595 = null;
    view2131755593.setOnClickListener(null);
    view2131755593 = null;
  }
}
