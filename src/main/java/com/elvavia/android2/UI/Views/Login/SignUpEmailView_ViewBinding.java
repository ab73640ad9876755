/*
 * Connects SignUpEmailView to its inflated layout: the constructor looks up each required child by
 * id, assigns it to the view's fields, attaches click listeners that forward to the view's
 * onClick, and loads the terms string from resources. The clickable views are kept here so unbind
 * can detach their listeners and null the view's fields; unbind may run only once, since a second
 * call throws.
 */
package com.elvavia.android2.UI.Views.Login;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elvavia.android2.R;

public class SignUpEmailView_ViewBinding implements Unbinder {
  private SignUpEmailView target;

  private View eyeLoginButtonView;
  private View signupEmailButtonView;
  private View signupEmailBackView;
  private View signUpCGUView;

  @UiThread
  public SignUpEmailView_ViewBinding(SignUpEmailView target) {
    this(target, target);
  }

  @UiThread
  public SignUpEmailView_ViewBinding(final SignUpEmailView target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of another type makes the lookup fail, with the quoted field
    // description in the error.
    target.signupCGUTextView = Utils.findRequiredViewAsType(source, R.id.signupCGU2, "field 'signupCGUTextView'", TextView.class);
    target.mSignUpEditTextFirstName = Utils.findRequiredViewAsType(source, R.id.signUpEditTextFirstName, "field 'mSignUpEditTextFirstName'", EditText.class);
    target.mSignUpEditTextLastName = Utils.findRequiredViewAsType(source, R.id.signUpEditTextLastName, "field 'mSignUpEditTextLastName'", EditText.class);
    target.mSignUpEditTextEmail = Utils.findRequiredViewAsType(source, R.id.signUpEditTextEmail, "field 'mSignUpEditTextEmail'", EditText.class);
    target.mSignUpEditTextPassword = Utils.findRequiredViewAsType(source, R.id.signUpEditTextPassword, "field 'mSignUpEditTextPassword'", EditText.class);
    // Views that are both a field and a click target are found once as plain Views, cast for the
    // field, and kept here for unbind.
    view = Utils.findRequiredView(source, R.id.eyeLoginButton, "field 'mEyeLoginButton' and method 'onClick'");
    target.mEyeLoginButton = Utils.castView(view, R.id.eyeLoginButton, "field 'mEyeLoginButton'", ImageView.class);
    eyeLoginButtonView = view;
    // The debouncing listener ignores further clicks until the next main-thread pass, so a quick
    // double tap on sign-up reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.signupEmailButton, "field 'mSignupButton' and method 'onClick'");
    target.mSignupButton = Utils.castView(view, R.id.signupEmailButton, "field 'mSignupButton'", Button.class);
    signupEmailButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Back and terms targets only take clicks, so no field on the view is assigned.
    view = Utils.findRequiredView(source, R.id.signupEmailBack, "method 'onClick'");
    signupEmailBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.signUpCGU, "method 'onClick'");
    signUpCGUView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });

    Context context = source.getContext();
    // Fills the bound string from the source view's resources.
    target.cguContent = context.getResources().getString(R.string.signup_cgu2);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Taking and clearing target first makes a repeated unbind fail fast with
    // IllegalStateException.
    SignUpEmailView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.signupCGUTextView = null;
    target.mSignUpEditTextFirstName = null;
    target.mSignUpEditTextLastName = null;
    target.mSignUpEditTextEmail = null;
    target.mSignUpEditTextPassword = null;
    target.mEyeLoginButton = null;
    target.mSignupButton = null;

    // Removing the listeners drops the anonymous classes, which hold target, from the detached
    // views.
    eyeLoginButtonView.setOnClickListener(null);
    eyeLoginButtonView = null;
    signupEmailButtonView.setOnClickListener(null);
    signupEmailButtonView = null;
    signupEmailBackView.setOnClickListener(null);
    signupEmailBackView = null;
    signUpCGUView.setOnClickListener(null);
    signUpCGUView = null;
  }
}
