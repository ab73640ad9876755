/*
 * Draws the account menu: a subscription status block with subscribe, extend and sign-up buttons,
 * and rows for info, settings, help, rating, contact and sign-out. handleVisibility reads
 * UserManager to choose what shows and what the status says, and reloadSubscribeInfo repeats only
 * the subscribed cases. Clicks go through one handler that forwards to an AccountListener set by
 * the owner and, on tablets, keeps one row highlighted through selectedTextView. On tablets in
 * portrait, texts and margins shrink when the screen is 600 pixels wide or less, and grow back in
 * landscape.
 */
package com.elvavia.android2.UI.Views.Account;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elvavia.android2.Business.Managers.UserManager;
import com.elvavia.android2.R;
import com.elvavia.android2.Utils.ScreenUtils;

import java.text.SimpleDateFormat;

public class AccountView extends RelativeLayout {

    private Context mContext;
    private Activity activity;

    private LayoutInflater mInflater;

    /**
     * Screen width in raw pixels, not dp; read in init and again on each change to portrait.
     */
    private int size;

    /**
     * Menu row highlighted on tablets, or null when none is; only resetSelected,
     * handleColorSelected and preSelectMenu change it.
     */
    private TextView selectedTextView = null;

    private AccountListener accountListener;

    @BindView(R.id.toolbarAccountTitle)
    TextView toolbarAccountTitle;
    @BindView(R.id.toolbarAccount)
    Toolbar toolbarAccount;
    @BindView(R.id.statusSubscription)
    TextView statusSubscription;
    @BindView(R.id.statusExpiration)
    TextView statusExpiration;
    @BindView(R.id.buttonSubscribe)
    Button buttonSubscribe;
    @BindView(R.id.buttonExtendSubscribe)
    Button buttonExtendSubscribe;
    @BindView(R.id.buttonSignup)
    Button buttonSignup;
    @BindView(R.id.accountMyInfo)
    TextView accountMyInfo;
    @BindView(R.id.separatorMyInfo)
    View separatorMyInfo;
    @BindView(R.id.accountSettings)
    TextView accountSettings;
    @BindView(R.id.accountHelp)
    TextView accountHelp;
    @BindView(R.id.accountRateApp)
    TextView accountRateApp;
    @BindView(R.id.accountContact)
    TextView accountContact;
    @BindView(R.id.separatorContact)
    View separatorContact;
    @BindView(R.id.accountDisconnect)
    TextView accountDisconnect;
    @BindView(R.id.version)
    TextView version;
    @BindView(R.id.overlayYearly)
    RelativeLayout overlayYearly;

    /**
     * Set from ScreenUtils in init rather than from the inflated layout.
     */
    private boolean isTablet = false;

    public AccountView(Context context) {
        super(context);

        mContext = context;
        mInflater = LayoutInflater.from(mContext);

        init();
    }

    public AccountView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        mInflater = LayoutInflater.from(mContext);

        init();
    }

    public AccountView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;
        mInflater = LayoutInflater.from(mContext);

        init();
    }

    /**
     * One callback per clickable handled in onClick; it must be set before the first click,
     * because onClick calls it without a null check.
     */
    public interface AccountListener {
        void clickSubscribe();
        void clickExtendSubscribe();
        void clickSignup();
        void clickMyInfo();
        void clickSettings();
        void clickHelp();
        void clickRateApp();
        void clickContact();
        void clickDisconnect();
    }

    public void setAccountListener(AccountListener accountListener) {
        this.accountListener = accountListener;
    }

    public void init() {
        mInflater.inflate(R.layout.view_account_content, this, true);
        ButterKnife.bind(this);

        activity = (Activity) getContext();

        // Runs before isTablet and size are set; it reads only UserManager, so it depends on
        // neither.
        handleVisibility();

        isTablet = ScreenUtils.isTablet();
        size = mContext.getResources().getDisplayMetrics().widthPixels;

        // Only a tablet starting in portrait is resized here; a landscape start keeps the sizes
        // from the layout file.
        if(isTablet) {
            final int orientation = getResources().getConfiguration().orientation;

            if(orientation == Configuration.ORIENTATION_PORTRAIT) {
                setSmallSizeIfNarrow();
            }
        }
    }

    /**
     * Compares raw pixels: a width of 600 switches to the small size, while 601 leaves the current
     * sizes unchanged.
     */
    private void setSmallSizeIfNarrow() {
        if (size <= 600) {
            setSmallSize();
        }
    }

    /**
     * Tablets only: landscape always restores normal sizes, while portrait re-reads the width
     * first so the check uses the new orientation's width. A portrait width above 600 keeps
     * whichever sizes were applied last.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(isTablet){
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setNormalSize();
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                size = mContext.getResources().getDisplayMetrics().widthPixels;
                setSmallSizeIfNarrow();
            }
        }
    }

    public void setSmallSize() {
        // getDimension already returns pixels, so the size is set in COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        statusSubscription.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.text_small_dp));
        buttonExtendSubscribe.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.text_small_dp));
        buttonSignup.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.text_small_dp));

        // Fresh params carry no RelativeLayout rules, so afterwards the status text is placed only
        // by these margins; setNormalSize does the same with wider side margins.
        RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int smallMargin = getResources().getDimensionPixelSize(R.dimen.margin_min_min);
        int marginTop = getResources().getDimensionPixelSize(R.dimen.margin_min);
        llp.setMargins(smallMargin, marginTop, smallMargin, 0);
        statusSubscription.setLayoutParams(llp);
    }

    /**
     * Reverses setSmallSize: default-size status text, big button text and margin_mid on both
     * sides.
     */
    public void setNormalSize() {
        statusSubscription.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.text_default_dp));
        buttonExtendSubscribe.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.text_big_dp));
        buttonSignup.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.text_big_dp));

        RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int normalMargin = getResources().getDimensionPixelSize(R.dimen.margin_mid);
        int marginTop = getResources().getDimensionPixelSize(R.dimen.margin_min);
        llp.setMargins(normalMargin, marginTop, normalMargin, 0);
        statusSubscription.setLayoutParams(llp);
    }

    /**
     * Branches are tested in order: signed out, signed in without a subscription, monthly, then
     * annual. Each branch only sets the views it names, so a view hidden or recoloured by an
     * earlier call stays that way. A signed-in user whose subscription is neither monthly nor
     * annual changes nothing but the version text.
     */
    public void handleVisibility() {
        version.setText("Elvavia v3.0.4");
        if(!UserManager.isUserConnected()) {
            statusSubscription.setText(getResources().getString(R.string.myaccount_notconnected));
            accountMyInfo.setVisibility(View.GONE);
            separatorMyInfo.setVisibility(View.GONE);
            separatorContact.setVisibility(View.GONE);
            accountDisconnect.setVisibility(View.GONE);
        }else if(UserManager.isUserConnected() && !UserManager.hasSubscription()) {
            buttonSignup.setVisibility(View.GONE);
            buttonSubscribe.setVisibility(View.VISIBLE);
            buttonExtendSubscribe.setVisibility(View.INVISIBLE);
        }else if(UserManager.isUserConnected() && UserManager.hasMonthlySubscription()) {
            buttonSignup.setVisibility(View.GONE);
            buttonSubscribe.setVisibility(View.INVISIBLE);
            buttonExtendSubscribe.setVisibility(View.VISIBLE);
            statusExpiration.setVisibility(View.VISIBLE);

            statusSubscription.setText(getResources().getString(R.string.myaccount_basicsubscription));

            // Formats the expiry in the device's default locale as two-digit day, full month name
            // and four-digit year, then prefixes fixed text; a new formatter is built on each
            // call.
            SimpleDateFormat output = new SimpleDateFormat("dd MMMM yyyy");
            statusExpiration.setText("jusqu'au " + output.format(UserManager.currentUser().getSubscriptionExpiration()));
        }else if(UserManager.isUserConnected() && UserManager.hasAnnualSubscription()) {
            // The annual case adds a green border to the block and turns both status texts green.
            overlayYearly.setBackground(ContextCompat.getDrawable(mContext,R.drawable.backgroun_border_green));
            buttonSignup.setVisibility(View.GONE);
            buttonSubscribe.setVisibility(View.INVISIBLE);
            buttonExtendSubscribe.setVisibility(View.VISIBLE);
            statusExpiration.setVisibility(View.VISIBLE);

            statusSubscription.setText(getResources().getString(R.string.myaccount_premiumsubscription));
            statusSubscription.setTextColor(ContextCompat.getColor(mContext, R.color.GradientGreenDark));

            SimpleDateFormat output = new SimpleDateFormat("dd MMMM yyyy");
            statusExpiration.setText("jusqu'au " + output.format(UserManager.currentUser().getSubscriptionExpiration()));
            statusExpiration.setTextColor(ContextCompat.getColor(mContext, R.color.GradientGreenDark));
        }
    }

    /**
     * On tablets, rows that open a pane take the highlight, the extend, sign-up and sign-out
     * buttons clear it, and subscribe, help and rate leave it unchanged. Highlighting is applied
     * before the listener runs.
     */
    @OnClick({R.id.buttonSubscribe, R.id.buttonExtendSubscribe, R.id.buttonSignup, R.id.accountMyInfo,
            R.id.accountSettings, R.id.accountHelp, R.id.accountRateApp, R.id.accountContact, R.id.accountDisconnect})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonSubscribe:
                accountListener.clickSubscribe();
                break;
            case R.id.buttonExtendSubscribe:
                if(isTablet) {
                    resetSelected();
                }
                accountListener.clickExtendSubscribe();
                break;
            case R.id.buttonSignup:
                if(isTablet) {
                    resetSelected();
                }
                accountListener.clickSignup();
                break;
            case R.id.accountMyInfo:
                if(isTablet) {
                    handleColorSelected(accountMyInfo);
                }
                accountListener.clickMyInfo();
                break;
            case R.id.accountSettings:
                if(isTablet) {
                    handleColorSelected(accountSettings);
                }
                accountListener.clickSettings();
                break;
            case R.id.accountHelp:
                accountListener.clickHelp();
                break;
            case R.id.accountRateApp:
                accountListener.clickRateApp();
                break;
            case R.id.accountContact:
                if(isTablet) {
                    handleColorSelected(accountContact);
                }
                accountListener.clickContact();
                break;
            case R.id.accountDisconnect:
                if(isTablet) {
                    resetSelected();
                }
                accountListener.clickDisconnect();
                break;
        }
    }

    /**
     * Restores the primary colour on the highlighted row, if there is one, and forgets it.
     */
    private void resetSelected() {
        if(selectedTextView != null) {
            selectedTextView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
            selectedTextView = null;
        }
    }

    /**
     * Un-highlights the previous row before highlighting the new one; picking the same row again
     * resets and re-highlights it, so it still ends highlighted.
     */
    private void handleColorSelected(TextView viewToSelect) {
        if(selectedTextView == null) {
            selectedTextView = viewToSelect;
            viewToSelect.setBackgroundColor(ContextCompat.getColor(mContext, R.color.Selected));
        } else {
            selectedTextView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
            selectedTextView = viewToSelect;
            viewToSelect.setBackgroundColor(ContextCompat.getColor(mContext, R.color.Selected));
        }
    }

    /**
     * Highlights a default row only when nothing is selected yet, so it never overrides a row
     * already picked; connected users get my info, others settings, matching the pane
     * preSelectView opens.
     */
    public void preSelectMenu(boolean isUserConnected) {
        if(selectedTextView == null) {
            if(isUserConnected) {
                selectedTextView = accountMyInfo;
                accountMyInfo.setBackgroundColor(ContextCompat.getColor(mContext, R.color.Selected));
            }else {
                selectedTextView = accountSettings;
                accountSettings.setBackgroundColor(ContextCompat.getColor(mContext, R.color.Selected));
            }
        }
    }

    /**
     * Mirrors the monthly and annual branches of handleVisibility; for signed-out or unsubscribed
     * users every view is left as it is.
     */
    public void reloadSubscribeInfo() {
        if(UserManager.isUserConnected() && UserManager.hasMonthlySubscription()) {
            buttonSignup.setVisibility(View.GONE);
            buttonSubscribe.setVisibility(View.INVISIBLE);
            buttonExtendSubscribe.setVisibility(View.VISIBLE);
            statusExpiration.setVisibility(View.VISIBLE);

            statusSubscription.setText(getResources().getString(R.string.myaccount_basicsubscription));

            SimpleDateFormat output = new SimpleDateFormat("dd MMMM yyyy");
            statusExpiration.setText("jusqu'au " + output.format(UserManager.currentUser().getSubscriptionExpiration()));
        }else if(UserManager.isUserConnected() && UserManager.hasAnnualSubscription()) {
            overlayYearly.setBackground(ContextCompat.getDrawable(mContext,R.drawable.backgroun_border_green));
            buttonSignup.setVisibility(View.GONE);
            buttonSubscribe.setVisibility(View.INVISIBLE);
            buttonExtendSubscribe.setVisibility(View.VISIBLE);
            statusExpiration.setVisibility(View.VISIBLE);

            statusSubscription.setText(getResources().getString(R.string.myaccount_premiumsubscription));
            statusSubscription.setTextColor(ContextCompat.getColor(mContext, R.color.GradientGreenDark));

            SimpleDateFormat output = new SimpleDateFormat("dd MMMM yyyy");
            statusExpiration.setText("jusqu'au " + output.format(UserManager.currentUser().getSubscriptionExpiration()));
            statusExpiration.setTextColor(ContextCompat.getColor(mContext, R.color.GradientGreenDark));
        }
    }
}
