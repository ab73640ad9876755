/*
 * One screen layout serves both login and sign-up. After inflating view_login_signup and binding
 * its widgets, the view holds two sets of bound strings, and configureView copies the set that
 * matches mType into the title, the three social labels, the email button and the bottom link.
 * Callers change the wording with setType, which stores the type and refreshes the texts at once.
 * init sets LOGIN as the starting type but does not call configureView, so until setType runs the
 * texts are whatever the layout defines. Taps on the six clickable views go through onClick to a
 * LoginSignUpViewListener and are ignored while none is set.
 */
package com.elvavia.android2.UI.Views.Login;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elvavia.android2.R;

public class LoginSignUpView extends RelativeLayout
{
    /**
     * Strings for LOGIN mode, read from resources at bind time and applied by configureView.
     */
    @BindString(R.string.login_title) String loginTitle;
    @BindString(R.string.login_facebook) String loginFacebook;
    @BindString(R.string.login_google) String loginGoogle;
    @BindString(R.string.login_linkedin) String loginLinkedin;
    @BindString(R.string.login_email) String loginEmail;
    @BindString(R.string.login_notsignedup) String loginNotSignedUp;

    /**
     * The SIGNUP counterparts in the same order; loginAlreadySignedUp belongs to this set despite
     * its prefix and goes on the bottom link in SIGNUP mode.
     */
    @BindString(R.string.signup_title) String signupTitle;
    @BindString(R.string.signup_facebook) String signupFacebook;
    @BindString(R.string.signup_google) String signupGoogle;
    @BindString(R.string.signup_linkedin) String signupLinkedin;
    @BindString(R.string.signup_email) String signUpEmail;
    @BindString(R.string.signup_alreadysignedup) String loginAlreadySignedUp;

    /**
     * Widgets whose text configureView rewrites; the email entry is a Button and the others are
     * TextViews.
     */
    @BindView(R.id.textViewLoginSignupTitle)            TextView textViewLoginSignupTitle;
    @BindView(R.id.loginSignupTextViewFacebook)         TextView loginSignupTextViewFacebook;
    @BindView(R.id.loginSignupTextViewGoogle)           TextView loginSignupTextViewGoogle;
    @BindView(R.id.loginSignupTextViewLinkedin)         TextView loginSignupTextViewLinkedin;
    @BindView(R.id.loginSignupButtonEmail)              Button loginSignupButtonEmail;
    @BindView(R.id.loginSignupNotSignedUp)              TextView loginSignupNotSignedUp;

    //region Listener
    /////////////////////////////////////////////////////////////
    // region Listener
    private LoginSignUpViewListener mListener;

    /**
     * Host callbacks; onClickSignedUpNotSignedUp serves both modes, because the same bottom link
     * carries the LOGIN or the SIGNUP wording.
     */
    public interface LoginSignUpViewListener
    {
        void onClickFacebook();
        void onClickGoogle();
        void onClickLinkedin();
        void onClickEmail();
        void onClickSignedUpNotSignedUp();
        void onClickSkip();
    }

    public void setLoginSignUpListener(LoginSignUpViewListener listener)
    {
        mListener = listener;
    }
    // endregion
    /////////////////////////////////////////////////////////////
    //endregion Listener

    //region Type
    /////////////////////////////////////////////////////////////
    // region Type
    public enum LoginSignUpViewType
    {
        LOGIN,
        SIGNUP
    }

    /**
     * The current mode; init sets it to LOGIN, and after that only setType changes it.
     */
    private LoginSignUpViewType mType;

    public void setType (LoginSignUpViewType type)
    {
        mType = type;
        // Texts are refreshed only here, so a view never given a type keeps the layout's own text.
        configureView();
    }
    //endregion
    /////////////////////////////////////////////////////////////

    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Each constructor prepares the inflater before init(), which needs it to inflate the layout.
     */
    public LoginSignUpView(Context context)
    {
        super(context);

        mContext = context;
        mInflater = LayoutInflater.from(context);
        init();
    }

    public LoginSignUpView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        mContext = context;
        mInflater = LayoutInflater.from(context);
        init();
    }

    public LoginSignUpView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        mContext = context;
        mInflater = LayoutInflater.from(context);
        init();
    }

    //region Init
    /////////////////////////////////////////////////////////////
    // region Init
    private void init()
    {
        // Inflate View
        mInflater.inflate(R.layout.view_login_signup, this, true);
        // Must follow inflation so the ids looked up by the binding exist; it also fills the bound
        // strings that configureView reads.
        ButterKnife.bind(this);

        mType = LoginSignUpViewType.LOGIN;
    }

    private void configureView()
    {
        // The else-if chain means setType(null) leaves every text unchanged.
        if (mType == LoginSignUpViewType.LOGIN)
        {

            textViewLoginSignupTitle.setText(loginTitle);
            loginSignupTextViewFacebook.setText(loginFacebook);
            loginSignupTextViewGoogle.setText(loginGoogle);
            loginSignupTextViewLinkedin.setText(loginLinkedin);
            loginSignupButtonEmail.setText(loginEmail);
            loginSignupNotSignedUp.setText(loginNotSignedUp);

        }
        else if (mType == LoginSignUpViewType.SIGNUP)
        {

            textViewLoginSignupTitle.setText(signupTitle);
            loginSignupTextViewFacebook.setText(signupFacebook);
            loginSignupTextViewGoogle.setText(signupGoogle);
            loginSignupTextViewLinkedin.setText(signupLinkedin);
            loginSignupButtonEmail.setText(signUpEmail);
            loginSignupNotSignedUp.setText(loginAlreadySignedUp);

        }

    }
    // endregion
    /////////////////////////////////////////////////////////////
    //endregion Init

    //region Click
    /////////////////////////////////////////////////////////////
    // region Click
    @OnClick({R.id.loginSignupFacebookButton,
            R.id.loginSignupGoogleButton,
            R.id.loginSignupLinkedinButton,
            R.id.loginSignupButtonEmail,
            R.id.loginSignupNotSignedUp,
            R.id.onBoardingSkipButton})
    public void onClick(View view)
    {
        // With no listener set, every tap does nothing; the switch has no default, so ids not
        // listed are ignored too.
        if (mListener != null)
        {
            switch (view.getId())
            {
                case R.id.loginSignupFacebookButton:
                    mListener.onClickFacebook();
                    break;
                case R.id.loginSignupGoogleButton:
                    mListener.onClickGoogle();
                    break;
                case R.id.loginSignupLinkedinButton:
                    mListener.onClickLinkedin();
                    break;
                case R.id.loginSignupButtonEmail:
                    mListener.onClickEmail();
                    break;
                case R.id.loginSignupNotSignedUp:
                    mListener.onClickSignedUpNotSignedUp();
                    break;
                case R.id.onBoardingSkipButton:
                    mListener.onClickSkip();
                    break;
            }
        }
    }

    // endregion
    /////////////////////////////////////////////////////////////
    //endregion Click

}
