/*
 * Fills the email, password, eye and login-button fields on the target. Clicks from four views
 * (eye, login, back and forgot-password) go to one onClick(View), which tells them apart by the
 * view it receives. The binding keeps its own reference to each clicked view because back and
 * forgot-password have no target field. unbind clears the fields, then detaches all four
 * listeners, and works only once.
 */
package com.elvavia.android2.UI.Views.Login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elvavia.android2.R;

/**
 * Written by hand in the form ButterKnife generates: binds the two fields and the eye and login
 * buttons; those and the back and forgot-password views click into onClick(View).
 */
public class LoginEmailView_ViewBinding implements Unbinder {
  private LoginEmailView target;

  /**
   * The clicked views are kept here so unbind can remove their listeners after the target's fields
   * are cleared.
   */
  private View mEyeLoginButtonView;
  private View loginButtonEmailView;
  private View loginEmailBackView;
  private View forgotPasswordView;

  @UiThread
  public LoginEmailView_ViewBinding(LoginEmailView target) {
    this(target, target);
  }

  @UiThread
  public LoginEmailView_ViewBinding(final LoginEmailView target, View source) {
    this.target = target;

    View view;
    target.mLoginEmailEditTextMail = Utils.findRequiredViewAsType(source, R.id.loginEmailEditTextMail, "field 'mLoginEmailEditTextMail'", EditText.class);
    target.mLoginEmailEditTextPassWord = Utils.findRequiredViewAsType(source, R.id.loginEmailEditTextPassWord, "field 'mLoginEmailEditTextPassWord'", EditText.class);
    // One lookup serves both the field and the listener; castView then checks that the view is an
    // ImageView and throws if it is not.
    view = Utils.findRequiredView(source, R.id.eyeLoginButton, "field 'mEyeLoginButton' and method 'onClick'");
    target.mEyeLoginButton = Utils.castView(view, R.id.eyeLoginButton, "field 'mEyeLoginButton'", ImageView.class);
    mEyeLoginButtonView = view;
    // The debounced listener drops repeat clicks that arrive before the main thread has re-enabled
    // clicking after the previous one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.loginButtonEmail, "field 'loginButtonEmail' and method 'onClick'");
    target.loginButtonEmail = Utils.castView(view, R.id.loginButtonEmail, "field 'loginButtonEmail'", Button.class);
    loginButtonEmailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Back has no field on the target, so the view is found only to attach the listener.
    view = Utils.findRequiredView(source, R.id.loginEmailBack, "method 'onClick'");
    loginEmailBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.forgot_password, "method 'onClick'");
    forgotPasswordView = view;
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
    LoginEmailView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // This is cleared before anything else, so a second call throws at the check above.
    this.target = null;

    target.mLoginEmailEditTextMail = null;
    target.mLoginEmailEditTextPassWord = null;
    target.mEyeLoginButton = null;
    target.loginButtonEmail = null;

    mEyeLoginButtonView.setOnClickListener(null);
    mEyeLoginButtonView = null;
    loginButtonEmailView.setOnClickListener(null);
    loginButtonEmailView = null;
    loginEmailBackView.setOnClickListener(null);
    loginEmailBackView = null;
    forgotPasswordView.setOnClickListener(null);
    forgotPasswordView = null;
  }
}
