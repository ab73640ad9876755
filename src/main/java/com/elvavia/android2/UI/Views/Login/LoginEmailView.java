/*
 * A login form for an email address and a password. On construction it inflates its layout, binds
 * the widgets through ButterKnife and fills in the last stored email. It then wires a combined
 * text-change stream that enables the login button only while Foundation.isValidEmailAddress
 * accepts the email and the password is not empty. Taps on back, forgot password, the eye icon and
 * the login button all go through onClick. The eye toggles password masking inside the view, and
 * the other actions go to an optional LoginEmailListener. Enter in the password field and the
 * login button both end in login(), which reads both fields and hands them to the listener.
 */
package com.elvavia.android2.UI.Views.Login;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elvavia.android2.R;
import com.elvavia.android2.Utils.Foundation;
import com.elvavia.android2.Utils.KeyboardUtils;
import com.elvavia.android2.Utils.UserDefaults;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.jakewharton.rxbinding.widget.TextViewTextChangeEvent;

import rx.Observable;

public class LoginEmailView extends RelativeLayout {

    @BindView(R.id.loginEmailEditTextMail)
    EditText mLoginEmailEditTextMail;

    @BindView(R.id.loginEmailEditTextPassWord)
    EditText mLoginEmailEditTextPassWord;

    @BindView(R.id.eyeLoginButton)
    ImageView mEyeLoginButton;

    @BindView(R.id.loginButtonEmail)
    Button loginButtonEmail;


    /**
     * Callbacks the host supplies; this view itself only reports these actions and does no
     * navigation or sign-in of its own.
     */
    public interface LoginEmailListener {

        void onClickBack();

        void onClickForgotPassword();

        void onClickLogin(String email, String password);

    }

    /**
     * Tracks whether the password is currently shown in clear text; it starts false to match a
     * masked field and only the eye button in onClick flips it.
     */
    private boolean passwordIsVisible = false;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * May stay null; each call into it is guarded, so back, forgot-password and login taps made
     * before setListener are silently dropped.
     */
    private LoginEmailListener mListener;

    public void setListener(LoginEmailListener listener) {

        mListener = listener;

    }

    /**
     * Each constructor stores the context and inflater before init(), because init() inflates
     * through mInflater and the Enter handler later uses mContext to hide the keyboard.
     */
    public LoginEmailView(Context context) {

        super(context);

        mContext = context;
        mInflater = LayoutInflater.from(context);
        init();

    }

    public LoginEmailView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        mContext = context;
        mInflater = LayoutInflater.from(context);
        init();

    }

    public LoginEmailView(Context context, AttributeSet attrs) {

        super(context, attrs);

        mContext = context;
        mInflater = LayoutInflater.from(context);
        init();

    }

    // region Init
    public void init() {

        // Inflate View and bind them
        mInflater.inflate(R.layout.view_login_email, this, true);
        // Binding must follow inflation, since the bound views exist only once view_login_email is
        // attached to this layout; initEditTexts then relies on those fields being set.
        ButterKnife.bind(this);

        initEditTexts();
    }

    private void initEditTexts() {

        // Runs before the stored email is written, so the subscribed text streams are already live
        // and the setText below re-runs the validity check with that email.
        manageEditTexts();

        // Set info in mail editText if exist
        String lastEmail = UserDefaults.getLastEmailConnection();
        // With no stored email the field keeps its layout default and the button stays disabled
        // until the user types.
        if (lastEmail != null) {
            mLoginEmailEditTextMail.setText(lastEmail);
        }

        // Listen click enter end of password edit text to connect
        mLoginEmailEditTextPassWord.setOnKeyListener(new OnKeyListener() {
            // Only the key-down half of Enter is handled and consumed, so one press triggers at
            // most one login; other keys return false and reach the EditText normally.
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    mLoginEmailEditTextPassWord.clearFocus();
                    KeyboardUtils.hideSoftKeyboard(mContext, mLoginEmailEditTextPassWord);

                    // The enabled state mirrors the validation stream, so Enter cannot submit an
                    // invalid email or an empty password; focus and keyboard are still dropped
                    // either way.
                    if (loginButtonEmail.isEnabled()) {
                        login();
                    }

                    return true;
                }
                return false;
            }
        });
    }
    // endregion

    // region EditTexts
    private Observable<TextViewTextChangeEvent> emailChangeObservable;

    private Observable<TextViewTextChangeEvent> passwordChangeObservable;

    /**
     * The button starts disabled with its background at alpha 128 of 255, and the subscription
     * below then keeps it in step with both fields.
     */
    private void manageEditTexts() {

        emailChangeObservable = RxTextView.textChangeEvents(mLoginEmailEditTextMail);
        passwordChangeObservable = RxTextView.textChangeEvents(mLoginEmailEditTextPassWord);

        loginButtonEmail.setEnabled(false);
        loginButtonEmail.getBackground().setAlpha(128);

        Observable.combineLatest(emailChangeObservable,
                passwordChangeObservable,
                (emailObservable, passwordObservable) -> {

                    boolean emailCheck = Foundation.isValidEmailAddress(emailObservable.text().toString());
                    boolean passwordCheck = passwordObservable.text().length() > 0;

                    return emailCheck && passwordCheck;
                })
                .subscribe(aBoolean -> {
                    loginButtonEmail.setEnabled(aBoolean);

                    // Alpha 255 draws the background fully opaque when enabled; 128 dims it to
                    // about half.
                    int alpha = (aBoolean) ? 255 : 128;
                    loginButtonEmail.getBackground().setAlpha(alpha);
                });


    }
    // endregion EditTexts


    @OnClick ({R.id.loginEmailBack, R.id.forgot_password, R.id.eyeLoginButton, R.id.loginButtonEmail})
    public void onClick(View view) {

        // The eye and login cases act even with no listener set; back and forgot password need
        // one.
        switch (view.getId()) {
            case R.id.loginEmailBack:
                if (mListener != null) {
                    mListener.onClickBack();
                }
                break;
            case R.id.eyeLoginButton:
                // Switching the input type changes the masking: TYPE_TEXT_VARIATION_PASSWORD hides
                // the characters and TYPE_TEXT_VARIATION_VISIBLE_PASSWORD shows them. The icon and
                // the flag change together, so the next tap takes the other branch.
                if (passwordIsVisible) {
                    mLoginEmailEditTextPassWord.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mEyeLoginButton.setImageResource(R.drawable.icon_eye);
                    passwordIsVisible = false;
                }
                else {
                    mLoginEmailEditTextPassWord.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |
                            InputType.TYPE_CLASS_TEXT);
                    mEyeLoginButton.setImageResource(R.drawable.icon_eye_disabled);
                    passwordIsVisible = true;
                }
                break;
            case R.id.loginButtonEmail:
                // Calls login() without checking the input again, relying on the button being
                // disabled while the input is invalid.
                login();
                break;
            case R.id.forgot_password:
                if (mListener != null) {
                    mListener.onClickForgotPassword();
                }
                break;
            default:
                break;
        }

    }


    /**
     * Clears focus from both fields first, then, only if a listener is set, passes the raw field
     * text, not trimmed, to onClickLogin.
     */
    private void login()
    {
        mLoginEmailEditTextMail.clearFocus();
        mLoginEmailEditTextPassWord.clearFocus();

        if (mListener != null)
        {
            String email = mLoginEmailEditTextMail.getText().toString();
            String password = mLoginEmailEditTextPassWord.getText().toString();

            mListener.onClickLogin(email, password);
        }
    }
}
