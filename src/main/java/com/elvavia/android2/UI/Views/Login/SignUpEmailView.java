/*
 * Builds the email sign-up form by inflating its layout into itself, binding the child views and
 * the terms string, then wiring text-change streams and click handlers. The four text-change
 * streams are combined so the sign-up button is enabled and fully opaque only while first name,
 * last name and password are non-empty and the email passes Foundation.isValidEmailAddress.
 * Submitting, by the button or by Enter in the password field while the button is enabled, clears
 * focus on every field and passes the four texts to the registered SignUpEmailListener. Back and
 * terms clicks go to the same listener, and every event is dropped while no listener is set.
 */
package com.elvavia.android2.UI.Views.Login;

import android.content.Context;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elvavia.android2.R;
import com.elvavia.android2.Utils.Foundation;
import com.elvavia.android2.Utils.KeyboardUtils;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.jakewharton.rxbinding.widget.TextViewTextChangeEvent;

import rx.Observable;

public class SignUpEmailView extends RelativeLayout {

    @BindView(R.id.signupCGU2)
    TextView signupCGUTextView;

    @BindView(R.id.signUpEditTextFirstName)
    EditText mSignUpEditTextFirstName;

    @BindView(R.id.signUpEditTextLastName)
    EditText mSignUpEditTextLastName;

    @BindView(R.id.signUpEditTextEmail)
    EditText mSignUpEditTextEmail;

    @BindView(R.id.signUpEditTextPassword)
    EditText mSignUpEditTextPassword;

    @BindView(R.id.eyeLoginButton)
    ImageView mEyeLoginButton;

    @BindView(R.id.signupEmailButton)
    Button mSignupButton;

    /**
     * Terms text that initCGUs shows underlined in signupCGUTextView; it is filled by
     * ButterKnife.bind in init, so it is null before that call.
     */
    @BindString(R.string.signup_cgu2)
    String cguContent;

    /**
     * May stay null, in which case back, terms and sign-up events are silently dropped.
     */
    private SignUpEmailListener mListener;

    private Observable<TextViewTextChangeEvent> firstNameChangeObservable;
    private Observable<TextViewTextChangeEvent> lastNameChangeObservable;
    private Observable<TextViewTextChangeEvent> emailChangeObservable;
    private Observable<TextViewTextChangeEvent> passwordChangeObservable;

    /**
     * Starts false, matching the masked password, and is flipped only by the eye button.
     */
    private boolean passwordIsVisible = false;

    private Context mContext;
    private LayoutInflater mInflater;


    /**
     * Each constructor stores the context and inflater before init, because init inflates through
     * mInflater and the Enter handler hides the keyboard through mContext.
     */
    public SignUpEmailView(Context context)
    {
        super(context);
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        init();
    }

    public SignUpEmailView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        init();
    }

    public SignUpEmailView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        init();
    }

    /**
     * Every listener call checks for null at event time, so a listener set after construction
     * takes effect for the next click.
     */
    public void setListener(SignUpEmailListener listener){
        mListener = listener;
    }

    /**
     * Order matters: the layout must be inflated into this view before ButterKnife.bind looks up
     * children and the string, and both helpers below dereference those bound fields.
     */
    public void init(){
        mInflater.inflate(R.layout.view_signup_email, this, true);
        ButterKnife.bind(this);

        initEditTexts();
        initCGUs();
    }

    private void initEditTexts() {
        manageEditTexts();

        // Enter acts as submit on key-down only, so the matching key-up cannot fire it twice; it
        // drops focus, hides the keyboard and signs up only if the validation stream has enabled
        // the button.
        mSignUpEditTextPassword.setOnKeyListener((v, keyCode, event) -> {
            boolean handled = false;
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                mSignUpEditTextPassword.clearFocus();
                KeyboardUtils.hideSoftKeyboard(mContext, mSignUpEditTextPassword);

                if (mSignupButton.isEnabled())
                    signUp();

                // Enter is consumed even when the button is disabled, so the default Enter
                // handling never runs; every other key returns false and is left to the field.
                handled = true;
            }

            return handled;
        });
    }

    private void manageEditTexts() {
        firstNameChangeObservable = RxTextView.textChangeEvents(mSignUpEditTextFirstName);
        lastNameChangeObservable = RxTextView.textChangeEvents(mSignUpEditTextLastName );
        emailChangeObservable = RxTextView.textChangeEvents(mSignUpEditTextEmail);
        passwordChangeObservable = RxTextView.textChangeEvents(mSignUpEditTextPassword);

        // Starts disabled and half transparent (alpha 128 of 255) until the combined validation
        // below first emits.
        mSignupButton.setEnabled(false);
        mSignupButton.getBackground().setAlpha(128);

        // combineLatest waits until all four fields have emitted once, which RxTextView does on
        // subscription with the current text, then recomputes on any edit. Example: names "Ann"
        // and "Lee", a valid email and an empty password give false, so the button stays disabled
        // at 128; typing one password character gives true and alpha 255.
        Observable.combineLatest(firstNameChangeObservable, lastNameChangeObservable, emailChangeObservable, passwordChangeObservable,
                (firstNameObservable, lastNameObservable, emailObservable, passwordObservable) -> {
                        boolean firstNameCheck = (firstNameObservable.text().length() > 0);
                        boolean lastNameCheck = (lastNameObservable.text().length() > 0);
                        boolean emailCheck = Foundation.isValidEmailAddress(emailObservable.text().toString());
                        boolean passwordCheck = (passwordObservable.text().length()>0);

                        return (firstNameCheck && lastNameCheck && emailCheck && passwordCheck);
                }
        ).subscribe(aBoolean -> {
            mSignupButton.setEnabled(aBoolean);
            int alpha = (aBoolean)? 255:128;
            mSignupButton.getBackground().setAlpha(alpha);
        });
    }

    private void initCGUs() {

        // Underlines the whole string, from index 0 to its length.
        SpannableString content = new SpannableString(cguContent);
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

        signupCGUTextView.setText(content);
    }

    /**
     * Single handler for four clickable ids; the binding class attaches it to each of them.
     */
    @OnClick(  {R.id.signupEmailBack, R.id.eyeLoginButton, R.id.signupEmailButton, R.id.signUpCGU} )
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.signupEmailBack:
                if (mListener != null) mListener.onClickBack();
                break;
            case R.id.signUpCGU:
                if (mListener != null) mListener.onClickCGU();
                break;
            case R.id.eyeLoginButton:
                // Switching between the password and visible-password input variations toggles
                // masking and the eye icon; the cursor is then put at the end so typing continues
                // after the existing characters.
                if (passwordIsVisible) {
                    mSignUpEditTextPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mEyeLoginButton.setImageResource(R.drawable.icon_eye);
                    passwordIsVisible = false;
                    mSignUpEditTextPassword.setSelection(mSignUpEditTextPassword.getText().length());
                } else {
                    mSignUpEditTextPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mEyeLoginButton.setImageResource(R.drawable.icon_eye_disabled);
                    passwordIsVisible = true;
                    mSignUpEditTextPassword.setSelection(mSignUpEditTextPassword.getText().length());
                }
                break;
            case R.id.signupEmailButton:
                signUp();
                break;
        }
    }

    /**
     * Reads the texts exactly as typed, without trimming, and does not re-validate; callers reach
     * it only through the enabled button or the Enter check above.
     */
    private void signUp() {
        mSignUpEditTextFirstName.clearFocus();
        mSignUpEditTextLastName.clearFocus();
        mSignUpEditTextEmail.clearFocus();
        mSignUpEditTextPassword.clearFocus();

        if (mListener != null) {
            String firstName = mSignUpEditTextFirstName.getText().toString();
            String lastName = mSignUpEditTextLastName.getText().toString();
            String email = mSignUpEditTextEmail.getText().toString();
            String password = mSignUpEditTextPassword.getText().toString();

            mListener.onClickSignUp(firstName, lastName, email, password);
        }
    }

    /**
     * Contract the host implements: back navigation, opening the terms, and a sign-up request
     * carrying the four field values.
     */
    public interface SignUpEmailListener {
        void onClickBack();
        void onClickCGU();
        void onClickSignUp(String firstName, String lastName, String email, String password);
    }
}
