/*
 * Hosts the account screen: it inflates a layout that always holds the account menu and, on some
 * layouts, detail panes beside it, then turns each menu click into either a pane switch or a new
 * activity. Whether panes exist is detected once in init by looking for the contact pane, and that
 * flag decides every pane-or-activity branch in the listener. The listener built here is handed to
 * the menu view, which calls it on clicks, while the host activity drives refreshes through the
 * public reload and settings methods. init must inflate, bind and build the listener before any
 * preselection, because preselection calls that listener.
 */
package com.elvavia.android2.UI.Views.Account;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elvavia.android2.Application.ElvaviaApplication;
import com.elvavia.android2.Application.ApplicationAnalytics;
import com.elvavia.android2.Business.Managers.UserManager;
import com.elvavia.android2.R;
import com.elvavia.android2.UI.Activities.Account.ContactActivity;
import com.elvavia.android2.UI.Activities.Account.MyInfoActivity;
import com.elvavia.android2.UI.Activities.Account.SettingsActivity;
import com.elvavia.android2.UI.Activities.Account.SubscribeActivity;
import com.elvavia.android2.UI.Activities.Home.HomeActivity;
import com.elvavia.android2.UI.Activities.OnBoarding.LoginActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.zendesk.sdk.support.SupportActivity;

public class AccountParentView extends RelativeLayout implements HomeActivity.HomeBottomNavigationBar {

    /**
     * Kept for launching activities; the subscribe paths cast it to Activity so they can start an
     * activity for a result.
     */
    private Context mContext;
    /**
     * Same object as the context, cast once in init; disconnect finishes it so the account screen
     * leaves the back stack.
     */
    private Activity activity;
    /**
     * True only when the inflated layout contains the contact pane; it is set here from the
     * layout, separately from the menu view's own tablet flag.
     */
    private boolean isTablet = false;

    private LayoutInflater mInflater;

    /**
     * Built in handleAccountListener and shared by the menu view's clicks and by preSelectView.
     */
    private AccountView.AccountListener accountListener;

    @BindView(R.id.accountView)
    AccountView accountView;

    /**
     * These panes are looked up optionally, so on a layout without them they stay null; every
     * method that touches a pane checks for null first.
     */
    @Nullable
    @BindView(R.id.contactView)
    ContactView contactView;
    @Nullable
    @BindView(R.id.extendSubscribeView)
    ExtendSubscribeView extendSubscribeView;
    @Nullable
    @BindView(R.id.myInfoView)
    MyInfoView myInfoView;
    @Nullable
    @BindView(R.id.settingsView)
    SettingsView settingsView;

    @Nullable
    @BindView(R.id.container)
    RelativeLayout container;

    public AccountParentView(Context context) {
        super(context);

        mContext = context;
        mInflater = LayoutInflater.from(mContext);

        init();
    }

    public AccountParentView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        mInflater = LayoutInflater.from(mContext);

        init();
    }

    public AccountParentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;
        mInflater = LayoutInflater.from(mContext);

        init();
    }

    public void init() {
        mInflater.inflate(R.layout.view_account, this, true);
        ButterKnife.bind(this);

        // Requires the view to be inflated with an Activity context; any other context makes this
        // cast throw ClassCastException.
        activity = (Activity) getContext();

        ElvaviaApplication.googleApiClient.connect();

        // Must come before preSelectView, which calls the listener this creates.
        handleAccountListener();

        // The contact pane only exists in the tablet layout
        isTablet = (contactView != null);
        if(isTablet) {
            preSelectView();
        }
    }

    /**
     * Opens the default pane for the login state, then highlights the matching menu row
     * separately, because calling the listener directly skips the highlighting that the menu's own
     * click handler does.
     */
    private void preSelectView() {
        boolean isUserConnected = UserManager.isUserConnected();
        if(isUserConnected) {
            accountListener.clickMyInfo();
        }else {
            accountListener.clickSettings();
        }
        accountView.preSelectMenu(isUserConnected);
    }

    /**
     * Builds the single listener for both phone and tablet layouts; each method that can show a
     * pane branches on isTablet.
     */
    private void handleAccountListener() {
        accountListener = new AccountView.AccountListener() {
            @Override
            public void clickSubscribe() {
                // Started for a result so the outcome comes back to the hosting activity's
                // onActivityResult; no pane is switched on this path.
                Intent subscriptionActivity = new Intent(mContext, SubscribeActivity.class);
                ((Activity) mContext).startActivityForResult(subscriptionActivity, 100);
            }

            @Override
            public void clickExtendSubscribe() {
                // On tablets the extend-subscription pane is shown before the subscribe screen
                // opens, so that pane is the one visible on return.
                if(isTablet) {
                    handleVisibilityContent(View.VISIBLE, View.GONE, View.GONE, View.GONE);
                }
                if (mContext != null) {
                    Intent subscriptionActivity = new Intent(mContext, SubscribeActivity.class);
                    ((Activity) mContext).startActivityForResult(subscriptionActivity, 100);
                }
            }

            @Override
            public void clickSignup() {
                // Any signed-in Firebase user is signed out first, so the login screen starts
                // signed out; the extra asks it to skip onboarding.
                if(FirebaseAuth.getInstance().getCurrentUser() != null) {
                    FirebaseAuth.getInstance().signOut();
                }
                Intent signup = new Intent(mContext, LoginActivity.class);
                signup.putExtra("skipOnBoarding", true);
                mContext.startActivity(signup);
            }

            @Override
            public void clickMyInfo() {
                // Tablets swap panes in place, phones open a separate screen; settings and contact
                // below follow the same split.
                if(isTablet) {
                    handleVisibilityContent(View.GONE, View.VISIBLE, View.GONE, View.GONE);
                } else {
                    Intent myInfo = new Intent(mContext, MyInfoActivity.class);
                    mContext.startActivity(myInfo);
                }
            }

            @Override
            public void clickSettings() {
                if(isTablet) {
                    handleVisibilityContent(View.GONE, View.GONE, View.VISIBLE, View.GONE);
                } else {
                    Intent settings = new Intent(mContext, SettingsActivity.class);
                    mContext.startActivity(settings);
                }
            }

            @Override
            public void clickHelp() {
                // Opens the help screen through the support SDK's builder on every layout, with no
                // pane involved.
                new SupportActivity.Builder().show(mContext);
            }

            @Override
            public void clickRateApp() {
                // Logs a rate event with no parameters before opening the store.
                ApplicationAnalytics.mFirebaseAnalytics.logEvent("rate", null);
                rateApp();
            }

            @Override
            public void clickContact() {
                if(isTablet) {
                    handleVisibilityContent(View.GONE, View.GONE, View.GONE, View.VISIBLE);
                } else {
                    Intent contact = new Intent(mContext, ContactActivity.class);
                    mContext.startActivity(contact);
                }
            }

            @Override
            public void clickDisconnect() {
                // Passes the account tab through as the home screen's viewToShow extra.
                disconnect(HomeActivity.TabAccount);
            }
        };
        accountView.setAccountListener(accountListener);
    }

    /**
     * Clears the session, reopens the home screen with the requested tab in the viewToShow extra,
     * and finishes the current activity so Back does not lead to the signed-in account screen.
     */
    public void disconnect(int viewToShow) {
        ElvaviaApplication.logoutUser();
        Intent home = new Intent(mContext, HomeActivity.class);
        home.putExtra("viewToShow", viewToShow);
        mContext.startActivity(home);
        activity.finish();
    }

    private void rateApp()
    {
        String existingPackagePlayStore = "com.elvavia.android2";

        Uri uri = Uri.parse("market://details?id=" + existingPackagePlayStore);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // These flags open the store in its own task and keep it out of the history, so leaving
        // the store does not leave it stacked over this screen.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            mContext.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // No store app installed: fall back to the web page
            mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + existingPackagePlayStore)));
        }
    }

    /**
     * Argument order is extendSubscribe, myInfo, settings, contact; the listener always passes one
     * VISIBLE and three GONE, so one pane shows at a time. Panes absent from the layout are
     * skipped.
     */
    private void handleVisibilityContent(int extendSubscribeVisibility, int myinfoVisibility, int settingsVisibility, int contactVisibility) {
        if(extendSubscribeView != null) {
            extendSubscribeView.setVisibility(extendSubscribeVisibility);
        }
        if(myInfoView != null) {
            myInfoView.setVisibility(myinfoVisibility);
        }
        if(settingsView != null) {
            settingsView.setVisibility(settingsVisibility);
        }
        if(contactView != null) {
            contactView.setVisibility(contactVisibility);
        }
    }

    /**
     * Nothing to prepare or tear down when the bottom bar shows or hides this tab.
     */
    @Override
    public void bottomBarWillDisplayView() {
    }

    @Override
    public void bottomBarWillHideView() {

    }

    /**
     * Returns true unconditionally; how that result is used is up to the caller.
     */
    @Override
    public boolean onBackPressed() {
        return true;
    }

    /**
     * Re-applies the menu's login and subscription state.
     */
    public void reloadView() {
        if(accountView != null) {
            accountView.handleVisibility();
        }
    }

    /**
     * Forwarded only when the layout includes the settings pane; on other layouts this and
     * refreshSettings do nothing.
     */
    public void switchNotif() {
        if(settingsView != null) {
            settingsView.switchNotif();
        }
    }

    public void refreshSettings() {
        if(settingsView != null) {
            settingsView.setupQuality();
        }
    }

    /**
     * Updates only the subscription part of the menu, leaving the login-dependent rows as they
     * are.
     */
    public void reloadSubscribeInfo() {
        if(accountView != null) {
            accountView.reloadSubscribeInfo();
        }
    }
}
