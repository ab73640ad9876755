/*
 * Wires a LoginSignUpView to the views inside a given source view. The constructor finds the six
 * widget fields and the six click targets by id and assigns them into the target's package-visible
 * fields. It also attaches listeners that forward each tap to target.onClick and reads the twelve
 * strings from the source context's resources. unbind reverses this by nulling the widget fields
 * and detaching every stored click listener, and it may be called only once.
 */
package com.elvavia.android2.UI.Views.Login;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elvavia.android2.R;

public class LoginSignUpView_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null afterwards marks the bindings as gone.
   */
  private LoginSignUpView target;

  /**
   * Each of these fields keeps one click-target view so unbind can remove its listener; each is
   * written once, in the constructor.
   */
  private View view2131755667;

  private View view2131755668;

  private View view2131755656;

  private View view2131755659;

  private View view2131755662;

  private View view2131755521;

  @UiThread
  public LoginSignUpView_ViewBinding(LoginSignUpView target) {
    // Searches inside the view itself, which suits a custom view that inflated its layout into
    // itself.
    this(target, target);
  }

  @UiThread
  public LoginSignUpView_ViewBinding(final LoginSignUpView target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with the given description when the id is missing or the view
    // has the wrong type, so a layout mismatch shows up at bind time rather than as a null field
    // later.
    target.textViewLoginSignupTitle = Utils.findRequiredViewAsType(source, R.id.textViewLoginSignupTitle, "field 'textViewLoginSignupTitle'", TextView.class);
    target.loginSignupTextViewFacebook = Utils.findRequiredViewAsType(source, R.id.loginSignupTextViewFacebook, "field 'loginSignupTextViewFacebook'", TextView.class);
    target.loginSignupTextViewGoogle = Utils.findRequiredViewAsType(source, R.id.loginSignupTextViewGoogle, "field 'loginSignupTextViewGoogle'", TextView.class);
    target.loginSignupTextViewLinkedin = Utils.findRequiredViewAsType(source, R.id.loginSignupTextViewLinkedin, "field 'loginSignupTextViewLinkedin'", TextView.class);
    // The email button is both a field and a click target, so it is found once, cast separately
    // and kept for unbinding.
    view = Utils.findRequiredView(source, R.id.loginSignupButtonEmail, "field 'loginSignupButtonEmail' and method 'onClick'");
    target.loginSignupButtonEmail = Utils.castView(view, R.id.loginSignupButtonEmail, "field 'loginSignupButtonEmail'", Button.class);
    view2131755667 = view;
    // DebouncingOnClickListener ignores further clicks until its reset has run on the main thread
    // after a click, so a quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.loginSignupNotSignedUp, "field 'loginSignupNotSignedUp' and method 'onClick'");
    target.loginSignupNotSignedUp = Utils.castView(view, R.id.loginSignupNotSignedUp, "field 'loginSignupNotSignedUp'", TextView.class);
    view2131755668 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These targets have no matching field, only the click handler, so the view is stored just so
    // unbind can detach it.
    view = Utils.findRequiredView(source, R.id.loginSignupFacebookButton, "method 'onClick'");
    view2131755656 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.loginSignupGoogleButton, "method 'onClick'");
    view2131755659 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.loginSignupLinkedinButton, "method 'onClick'");
    view2131755662 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.onBoardingSkipButton, "method 'onClick'");
    view2131755521 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The strings come from the source's context, so they follow that context's current
    // configuration, such as locale.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.loginTitle = res.getString(R.string.login_title);
    target.loginFacebook = res.getString(R.string.login_facebook);
    target.loginGoogle = res.getString(R.string.login_google);
    target.loginLinkedin = res.getString(R.string.login_linkedin);
    target.loginEmail = res.getString(R.string.login_email);
    target.loginNotSignedUp = res.getString(R.string.login_notsignedup);
    target.signupTitle = res.getString(R.string.signup_title);
    target.signupFacebook = res.getString(R.string.signup_facebook);
    target.signupGoogle = res.getString(R.string.signup_google);
    target.signupLinkedin = res.getString(R.string.signup_linkedin);
    target.signUpEmail = res.getString(R.string.signup_email);
    target.loginAlreadySignedUp = res.getString(R.string.signup_alreadysignedup);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginSignUpView target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any later unbind hit the check above.
    this.target = null;

    target.textViewLoginSignupTitle = null;
    target.loginSignupTextViewFacebook = null;
    target.loginSignupTextViewGoogle = null;
    target.loginSignupTextViewLinkedin = null;
    target.loginSignupButtonEmail = null;
    target.loginSignupNotSignedUp = null;

    // Detaching the listeners drops the anonymous classes that hold a reference to the target.
    view2131755667.setOnClickListener(null);
    view2131755667 = null;
    view2131755668.setOnClickListener(null);
    view2131755668 = null;
    view2131755656.setOnClickListener(null);
    view2131755656 = null;
    view2131755659.setOnClickListener(null);
    view2131755659 = null;
    view2131755662.setOnClickListener(null);
    view2131755662 = null;
    view2131755521.setOnClickListener(null);
    view2131755521 = null;
  }
}
