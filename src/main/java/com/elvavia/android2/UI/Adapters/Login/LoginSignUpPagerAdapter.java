/*
 * Supplies a two-page pager for the login or sign-up flow. Page 0 is a LoginSignUpView set up with
 * the type given at construction. Page 1 is a LoginEmailView for LOGIN, or a SignUpEmailView for
 * any other type. Each page view is built on its first request, kept in a field and reused on
 * later requests. Listener setters may run before or after a page exists: the listener is stored
 * and, if the view is already built, passed to it at once; otherwise instantiateItem applies it
 * when it creates the view.
 */
package com.elvavia.android2.UI.Adapters.Login;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvavia.android2.UI.Views.Login.LoginEmailView;
import com.elvavia.android2.UI.Views.Login.LoginSignUpView;
import com.elvavia.android2.UI.Views.Login.SignUpEmailView;

public class LoginSignUpPagerAdapter extends PagerAdapter {

    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Listeners stored here are handed to their views at creation, so setting them before the
     * pager first asks for pages is enough.
     */
    private LoginSignUpView.LoginSignUpViewListener mLoginSignUpViewListener;
    private LoginEmailView.LoginEmailListener mloginEmailListener;
    private SignUpEmailView.SignUpEmailListener mSignUpEmailListener;

    private LoginSignUpView loginSignUpView;
    private LoginEmailView loginEmailView;
    private SignUpEmailView signUpEmailView;

    /**
     * Fixed at construction; it sets page 0's type and decides which email form page 1 shows.
     */
    private LoginSignUpView.LoginSignUpViewType mType;

    public void setLoginSignUpViewListener(LoginSignUpView.LoginSignUpViewListener loginSignUpViewListener) {
        this.mLoginSignUpViewListener = loginSignUpViewListener;
        if (loginSignUpView != null) {
            loginSignUpView.setLoginSignUpListener(loginSignUpViewListener);
        }
    }

    public void setLoginEmailListener(LoginEmailView.LoginEmailListener loginEmailListener) {
        this.mloginEmailListener = loginEmailListener;
        if (loginEmailView != null) {
            loginEmailView.setListener(loginEmailListener);
        }
    }

    public void setSignUpEmailListener(SignUpEmailView.SignUpEmailListener signUpEmailListener) {
        this.mSignUpEmailListener = signUpEmailListener;
        if (signUpEmailView != null) {
            signUpEmailView.setListener(signUpEmailListener);
        }
    }

    public LoginSignUpPagerAdapter(Context context, LoginSignUpView.LoginSignUpViewType type) {
        this.mContext = context;
        this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mType = type;
    }

    @Override
    public int getCount() {
        // Always two pages: the choice screen and one email form.
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are the views themselves, so an identity check matches the object that
        // instantiateItem returned.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View finalView = null;
        if (position == 0) {
            if (loginSignUpView == null) {
                loginSignUpView = new LoginSignUpView(mContext);
                loginSignUpView.setType(mType);
                loginSignUpView.setLoginSignUpListener(mLoginSignUpViewListener);
            }
            container.addView(loginSignUpView);
            finalView = loginSignUpView;
        } else {
            // Only LOGIN selects the login email form; every other type, including null, gets the
            // sign-up form.
            if (mType == LoginSignUpView.LoginSignUpViewType.LOGIN) {
                if (loginEmailView == null) {
                    loginEmailView = new LoginEmailView(mContext);
                    loginEmailView.setListener(mloginEmailListener);
                }
                container.addView(loginEmailView);
                finalView = loginEmailView;
            } else {
                if (signUpEmailView == null) {
                    signUpEmailView = new SignUpEmailView(mContext);
                    signUpEmailView.setListener(mSignUpEmailListener);
                }
                container.addView(signUpEmailView);
                finalView = signUpEmailView;
            }
        }
        return finalView;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title is just the index as text, e.g. "0" or "1".
        return String.valueOf(position);
    }
}
