/*
 * Hosts four main tabs (home, search, courses, account) as sibling views that a bottom navigation
 * bar toggles, and reacts to app-wide events. Every tab change goes through switchBottombar: the
 * outgoing and incoming views are told through the HomeBottomNavigationBar callbacks, the incoming
 * one is recorded in currentView, and visibilities are set so one tab view shows. EventBus
 * delivers download, token, reset and network events on the main thread from onCreate until
 * onDestroy. A connectivity broadcast receiver is registered in onResume and removed in onPause,
 * and back presses go to the visible tab first.
 */
package com.elvavia.android2.UI.Activities.Home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elvavia.android2.Application.ElvaviaApplication;
import com.elvavia.android2.Business.Events.DownloadEvent;
import com.elvavia.android2.Business.Events.NetworkStateEvent;
import com.elvavia.android2.Business.Events.ResetEvent;
import com.elvavia.android2.Business.Events.TokenInvalidEvent;
import com.elvavia.android2.Business.Helpers.Firebase.FirebaseNotificationHelper;
import com.elvavia.android2.Business.Managers.MigrationManager;
import com.elvavia.android2.R;
import com.elvavia.android2.UI.Views.Account.AccountParentView;
import com.elvavia.android2.UI.Views.Courses.CoursesView;
import com.elvavia.android2.UI.Views.Home.HomeView;
import com.elvavia.android2.UI.Views.Search.SearchView;
import com.elvavia.android2.Utils.NetworkReceiver;
import com.elvavia.android2.Utils.NetworkUtils;
import com.elvavia.android2.Utils.ScreenUtils;
import com.elvavia.android2.Utils.TagUtils;
import com.elvavia.android2.Utils.UserDefaults;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.crashlytics.android.Crashlytics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeActivity extends AppCompatActivity {

    /**
     * Tab indices match the order in which initBottomNavigation adds the four items, so a position
     * reported by the bar maps directly onto these constants.
     */
    public static final int TabHome = 0;
    public static final int TabSearch = 1;
    public static final int TabCourses = 2;
    public static final int TabAccount = 3;

    /**
     * Intent extra key holding the tab index to open. onCreate reads it with TabHome as the
     * default, and a ResetEvent rewrites it before recreate.
     */
    public static final String VIEWTOSHOW = "viewToShow";
    @BindColor(R.color.colorAccent)
    int accentColor;
    @BindColor(R.color.Icon)
    int inactiveColor;
    @BindColor(R.color.Clear)
    int clear;
    @BindView(R.id.homeView)
    HomeView homeView;
    @BindView(R.id.searchView)
    SearchView searchView;
    @BindView(R.id.coursesView)
    CoursesView coursesView;
    @BindView(R.id.accountParentView)
    AccountParentView accountParentView;
    @BindView(R.id.bottom_navigation)
    AHBottomNavigation bottomNavigation;
    /**
     * Tab view most recently shown: it receives the hide callback on the next switch and handles
     * back presses. It is null until the first switchBottombar call in onCreate.
     */
    private HomeBottomNavigationBar currentView;
    /**
     * Created anew in each onResume and set to null in onPause, so it is non-null only while the
     * activity is resumed.
     */
    private BroadcastReceiver receiver;
    private IntentFilter filter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);

        ScreenUtils.handleScreenOrientation(this);
        initBottomNavigation();

        int tabToShow = getIntent().getIntExtra(VIEWTOSHOW, TabHome);
        // init is true so the bar's selected item moves to the requested tab; initBottomNavigation
        // had selected TabHome.
        switchBottombar(tabToShow, true);

        float scale = getResources().getDisplayMetrics().density;
        Log.d(TagUtils.tag(this), "SCALE " + scale);

        // Registered here and unregistered in onDestroy, so events keep arriving while the
        // activity is paused or stopped.
        EventBus.getDefault().register(this);

        filter = new IntentFilter();
        // Only the filter is built here; onResume creates the receiver that uses it.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

        // While the application flags a pending crypto migration, an indeterminate progress dialog
        // that outside touches cannot dismiss covers the screen. MigrationManager is handed a
        // lambda that closes the dialog.
        if (ElvaviaApplication.cryptoMigrationIsNeeded) {

            MaterialDialog progressDialog = new MaterialDialog.Builder(this)
                    .title(R.string.common_check)
                    .content(R.string.migration_text)
                    .canceledOnTouchOutside(false)
                    .progress(true, 0)
                    .show();

            MigrationManager.migrateCrypto(() -> progressDialog.dismiss(), this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Crashlytics.log("[" + getLocalClassName() + "] onResume");

        // The notification prompt appears only once the details-launched flag is set, and at most
        // once overall. The asked flag is saved before the dialog is shown, whatever the user then
        // picks.
        if (UserDefaults.getDetailsAlreadyLaunchOnceForNotif() && !UserDefaults.getAskNotifAlreadyDone()) {
            UserDefaults.updateAskNotifAlreadyDone(true);
            askForNotificationDialog();
        }

        // Each connectivity broadcast matching the filter is handed to
        // NetworkReceiver.onStatusChange with its context and intent.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NetworkReceiver.onStatusChange(context, intent);
            }
        };

        registerReceiver(receiver, filter);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    private void initBottomNavigation() {

        // The order of the addItem calls below defines the tab positions, so it has to stay
        // aligned with TabHome through TabAccount.
        AHBottomNavigationItem item1 = new AHBottomNavigationItem(R.string.tab_home_uppercased, R.drawable.icon_home, R.color.Clear);
        AHBottomNavigationItem item2 = new AHBottomNavigationItem(R.string.tab_search_uppercased, R.drawable.icon_search, R.color.Clear);
        AHBottomNavigationItem item3 = new AHBottomNavigationItem(R.string.tab_mycourses_uppercased, R.drawable.icon_mycourses, R.color.Clear);
        AHBottomNavigationItem item4 = new AHBottomNavigationItem(R.string.tab_myaccount_uppercased, R.drawable.icon_myaccount, R.color.Clear);

        bottomNavigation.addItem(item1);
        bottomNavigation.addItem(item2);
        bottomNavigation.addItem(item3);
        bottomNavigation.addItem(item4);
        bottomNavigation.setAccentColor(accentColor);
        bottomNavigation.setInactiveColor(inactiveColor);
        bottomNavigation.setForceTint(true);

        bottomNavigation.setTranslucentNavigationEnabled(true);
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
        bottomNavigation.setTitleTextSize(getResources().getDimension(R.dimen.text_bottombar_active), getResources().getDimension(R.dimen.text_bottombar_inactive));
        bottomNavigation.setCurrentItem(TabHome);
        bottomNavigation.setBackgroundColor(Color.WHITE);
        bottomNavigation.setDefaultBackgroundColor(Color.WHITE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // View elevation exists only from Lollipop onward, hence the version check.
            bottomNavigation.setElevation(ScreenUtils.dpToPx(100.0F));
        }

        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                switchBottombar(position, false);
                return true;
            }
        });

        bottomNavigation.setOnNavigationPositionListener(new AHBottomNavigation.OnNavigationPositionListener() {
            @Override
            public void onPositionChange(int y) {
            }
        });
    }

    /**
     * Shows the tab at position: first it notifies the views, then it sets the four visibilities.
     * The account tab also refreshes settings and subscription info on every visit. An unknown
     * position changes no view, though with init true the bar is still moved to it.
     */
    private void switchBottombar(int position, boolean init) {

        switch (position) {
            case TabHome:
                handleViewWillDisplayAndHide(R.id.homeView);
                handleVisibility(View.VISIBLE, View.GONE, View.GONE, View.GONE);
                Crashlytics.log("[HomeView] switchBottombar");
                break;

            case TabSearch:
                handleViewWillDisplayAndHide(R.id.searchView);
                handleVisibility(View.GONE, View.VISIBLE, View.GONE, View.GONE);
                Crashlytics.log("[SearchView] switchBottombar");
                break;

            case TabCourses:
                handleViewWillDisplayAndHide(R.id.coursesView);
                handleVisibility(View.GONE, View.GONE, View.VISIBLE, View.GONE);
                Crashlytics.log("[CoursesView] switchBottombar");
                break;

            case TabAccount:
                handleViewWillDisplayAndHide(R.id.accountParentView);
                handleVisibility(View.GONE, View.GONE, View.GONE, View.VISIBLE);
                accountParentView.refreshSettings();
                accountParentView.reloadSubscribeInfo();
                Crashlytics.log("[AccountParentView] switchBottombar");
                break;
        }

        if (init) {
            bottomNavigation.setCurrentItem(position);
        }
    }

    /**
     * Arguments are applied in the fixed order home, search, courses, account.
     */
    private void handleVisibility(int homeVisibility, int searchVisibility, int coursesVisibility, int accountVisibility) {
        homeView.setVisibility(homeVisibility);
        searchView.setVisibility(searchVisibility);
        coursesView.setVisibility(coursesVisibility);
        accountParentView.setVisibility(accountVisibility);
    }

    /**
     * Maps a view id to its tab view; unknown ids leave currentView unchanged. The previous view
     * is told it will hide before the new one is told it will display, so reselecting the current
     * tab sends both calls to the same view.
     */
    private void handleViewWillDisplayAndHide(int displayView) {
        HomeBottomNavigationBar viewToDisplay = null;

        switch (displayView) {
            case R.id.homeView:
                viewToDisplay = homeView;
                break;

            case R.id.searchView:
                viewToDisplay = searchView;
                break;

            case R.id.coursesView:
                viewToDisplay = coursesView;
                break;

            case R.id.accountParentView:
                viewToDisplay = accountParentView;
                break;
            default:
                break;
        }

        if (viewToDisplay != null) {

            if (currentView != null) {
                currentView.bottomBarWillHideView();
            }

            viewToDisplay.bottomBarWillDisplayView();
            currentView = viewToDisplay;
        }
    }

    @Override
    public void onBackPressed() {
        // The visible tab handles back first. Only when it returns true does the activity run the
        // default behaviour, which finishes it.
        if (currentView.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The null check and reset keep a second pause from unregistering a receiver that is no
        // longer registered, which would throw.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        super.onPause();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final DownloadEvent event) {
        // Main-thread delivery lets the courses view update its downloaded content directly.
        coursesView.updateDownloadedView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 with RESULT_OK reloads the account view; other results are
        // ignored.
        if (requestCode == 100 &&  resultCode == RESULT_OK){

            accountParentView.reloadView();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final TokenInvalidEvent e) {
        // The dialog cannot be cancelled, so the only way out is OK. OK disconnects through the
        // account view, passing the currently selected tab index.
        AlertDialog alertDialog = new AlertDialog.Builder(this).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                accountParentView.disconnect(bottomNavigation.getCurrentItem());
                dialog.dismiss();
            }
        }).create();

        alertDialog.setCancelable(false);
        alertDialog.setTitle(getResources().getString(R.string.myaccount_disconnected_title));
        alertDialog.setMessage(getResources().getString(R.string.myaccount_disconnected_message));
        alertDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final ResetEvent e) {
        // The extra is written into the current intent before recreate so the new instance's
        // onCreate reads TabHome and opens the home tab.
        getIntent().putExtra(HomeActivity.VIEWTOSHOW, HomeActivity.TabHome);
        recreate();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final NetworkStateEvent e) {

        // No connection shows the status band, Wi-Fi or mobile hide it, and any other state is
        // ignored.
        switch (e.getState()) {
            case NetworkUtils.TYPE_NOT_CONNECTED:
                NetworkReceiver.displayStatusBandIfNeeded();
                break;
            case NetworkUtils.TYPE_WIFI:
                NetworkReceiver.hideStatusBand();
                break;
            case NetworkUtils.TYPE_MOBILE:
                NetworkReceiver.hideStatusBand();
                break;
            default:
                break;
        }
    }

    public void askForNotificationDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK enables Firebase notifications and flips the account view's notification
                // switch; the negative button only closes the dialog.
                FirebaseNotificationHelper.enableNotifications();
                accountParentView.switchNotif();
            }
        })
        .setNegativeButton(R.string.dialog_ask_notification_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        })
        .create();

        alertDialog.setTitle(getResources().getString(R.string.dialog_ask_notification_title));
        alertDialog.setMessage(getResources().getString(R.string.dialog_ask_notification_message));
        alertDialog.show();
    }

    /**
     * Contract for each tab view: it is told before it becomes visible and before another view
     * replaces it. It is also asked on back press whether the activity should run its default back
     * handling.
     */
    public interface HomeBottomNavigationBar {
        void bottomBarWillDisplayView();

        void bottomBarWillHideView();

        boolean onBackPressed();
    }
}
