/*
 * Robolectric tests that drive the real activities of the Account tab. Each test boots the app to
 * HomeActivity, reaches a screen by tapping views, and checks what is shown, which intents are
 * started, which dialogs appear, and what UserDefaults or the download queue hold. The private
 * helpers share one rule: every tap is followed by idling the main looper, so posted UI work has
 * run before an assertion reads it. Screens opened from the tab are fetched with
 * AppTestSupport.next. Purchases made as setup go through SubscriptionManager and are awaited
 * before the test goes on.
 */
package com.elvavia.android2;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.elvavia.android2.Business.Managers.SubscriptionManager;
import com.elvavia.android2.Business.Managers.UserManager;
import com.elvavia.android2.UI.Activities.Account.ContactActivity;
import com.elvavia.android2.UI.Activities.Account.MyInfoActivity;
import com.elvavia.android2.UI.Activities.Account.SettingsActivity;
import com.elvavia.android2.UI.Activities.Account.SubscribeActivity;
import com.elvavia.android2.UI.Activities.CourseDetails.CourseDetailsActivity;
import com.elvavia.android2.UI.Activities.Home.HomeActivity;
import com.elvavia.android2.UI.Activities.Payment.BuyActivity;
import com.elvavia.android2.Utils.UserDefaults;
import com.elvavia.android2.Utils.Video.VideoDownloadQueue;
import com.zendesk.sdk.support.SupportActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J45 to J54: the Account tab of the home screen and what it opens, on the stand-in server. The
 * graphics mode is AppStartTest's, so that both run in one sandbox, which holds the one server.
 */
@RunWith(AppTestRunner.class)
public class AccountJobsTest {

    /**
     * Resets through AppTestSupport before every test, so logins, purchases and started activities
     * left by an earlier test in the shared sandbox cannot satisfy or break this test's
     * assertions.
     */
    @Before
    public void setUp() {
        AppTestSupport.forgetEarlierActivities();
        AppTestSupport.freshServer();
    }

    @Test
    public void accountTabShowsNoSubscriptionThenMonthlyThenAnnual() {
        AppTestSupport.logIn();
        // A new user has no subscription, so only the subscribe button shows, and the signup
        // button is hidden because the user is logged in.
        Activity home = openAccountTab();
        assertEquals(View.VISIBLE, home.findViewById(R.id.buttonSubscribe).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.buttonSignup).getVisibility());
        assertEquals("Elvavia v3.0.4", text(home, R.id.version));

        // The expected end date is built from today before any purchase. The monthly purchase adds
        // one month, and the annual purchase then adds a year on top of that. The second expected
        // date is therefore today plus one month plus one year: the annual offer extends the
        // running subscription rather than starting from today.
        Calendar end = Calendar.getInstance();
        // Offer "2" is the monthly one and "1" the annual one, matching the ids the subscription
        // screen sends in the test below.
        purchase("2");
        end.add(Calendar.MONTH, 1);
        // The tab is opened again after each purchase so that it is rebuilt from the new
        // subscription state.
        home = openAccountTab();
        assertEquals("Abonnement basique", text(home, R.id.statusSubscription));
        assertEquals("jusqu'au " + new SimpleDateFormat("dd MMMM yyyy").format(end.getTime()), text(home, R.id.statusExpiration));
        assertEquals(View.VISIBLE, home.findViewById(R.id.buttonExtendSubscribe).getVisibility());

        purchase("1");
        end.add(Calendar.YEAR, 1);
        home = openAccountTab();
        assertEquals("Abonnement premium", text(home, R.id.statusSubscription));
        assertEquals("jusqu'au " + new SimpleDateFormat("dd MMMM yyyy").format(end.getTime()), text(home, R.id.statusExpiration));
    }

    /**
     * A landscape screen whose smallest width is 800dp, above the 600dp at which ScreenUtils
     * counts a device as a tablet, so the account panes sit beside the menu.
     */
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void tabletAccountShowsPanesBesideTheMenu() {
        AppTestSupport.logIn();
        Activity home = openAccountTab();
        assertEquals(View.VISIBLE, home.findViewById(R.id.myInfoView).getVisibility());
        assertEquals("Anne Martin", text(home, R.id.nameUser));

        // On a tablet, Contact swaps the pane in place instead of opening ContactActivity, so no
        // activity may have been started.
        click(home, R.id.accountContact);
        assertEquals(View.VISIBLE, home.findViewById(R.id.contactView).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.myInfoView).getVisibility());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void myInfoShowsNameAndEmail() {
        AppTestSupport.logIn();
        click(openAccountTab(), R.id.accountMyInfo);
        MyInfoActivity info = AppTestSupport.next(MyInfoActivity.class);
        assertEquals("Anne Martin", text(info, R.id.nameUser));
        assertEquals(AppTestSupport.EMAIL, text(info, R.id.mailUser));
    }

    /**
     * The switch starts off. Tapping it stores true without starting any activity, because
     * notifications are allowed by the system here. Reopening the screen then shows the switch
     * checked, which proves the value is read back from storage rather than kept in the view.
     */
    @Test
    public void notificationSwitchIsKept() {
        AppTestSupport.logIn();
        Activity home = openAccountTab();
        click(home, R.id.accountSettings);
        SettingsActivity settings = AppTestSupport.next(SettingsActivity.class);
        assertFalse(((SwitchCompat) settings.findViewById(R.id.switchNotification)).isChecked());
        click(settings, R.id.switchNotification);
        assertTrue(UserDefaults.getNotificationStatus());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        click(home, R.id.accountSettings);
        settings = AppTestSupport.next(SettingsActivity.class);
        assertTrue(((SwitchCompat) settings.findViewById(R.id.switchNotification)).isChecked());
        click(settings, R.id.switchNotification);
        assertFalse(UserDefaults.getNotificationStatus());
    }

    /**
     * With notifications blocked for the app, the same tap opens the app's system details page for
     * this package, and the stored value stays false.
     */
    @Test
    public void notificationsBlockedBySystemOpenTheAppSettings() {
        AppTestSupport.logIn();
        shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        click(openAccountTab(), R.id.accountSettings);
        SettingsActivity settings = AppTestSupport.next(SettingsActivity.class);
        click(settings, R.id.switchNotification);
        Intent appSettings = AppTestSupport.nextStartedIntent();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, appSettings.getAction());
        assertEquals("package:" + settings.getPackageName(), appSettings.getDataString());
        assertFalse(UserDefaults.getNotificationStatus());
    }

    /**
     * Runs on a mobile network, where the download-on-Wi-Fi-only switch starts checked.
     */
    @Test
    public void wifiOnlyAndQualitySettingsAreKeptAndAct() throws Exception {
        AppTestSupport.logIn();
        AppTestSupport.setNetwork(ConnectivityManager.TYPE_MOBILE);
        Activity home = openAccountTab();
        click(home, R.id.accountSettings);
        SettingsActivity settings = AppTestSupport.next(SettingsActivity.class);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.download_layout).getVisibility());
        assertTrue(((SwitchCompat) settings.findViewById(R.id.switchDownloadOnlyWifi)).isChecked());

        // Turning Wi-Fi-only off lets the queue download on mobile data, so it must not be
        // suspended. Turning it back on while still on mobile data stores true and suspends the
        // queue.
        click(settings, R.id.switchDownloadOnlyWifi);
        assertFalse(suspended());
        click(settings, R.id.switchDownloadOnlyWifi);
        assertTrue(UserDefaults.getQualityDownloadWifi());
        assertTrue(suspended());

        // Spinner selections reach their listeners through posted messages, so the looper is idled
        // before the screen is reopened to check that all three values were stored.
        click(settings, R.id.switchStreamOnlyWifi);
        ((AppCompatSpinner) settings.findViewById(R.id.spinnerQualityStreaming)).setSelection(2);
        ((AppCompatSpinner) settings.findViewById(R.id.spinnerQualityWifi)).setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();

        click(home, R.id.accountSettings);
        settings = AppTestSupport.next(SettingsActivity.class);
        assertTrue(((SwitchCompat) settings.findViewById(R.id.switchStreamOnlyWifi)).isChecked());
        assertEquals(2, ((AppCompatSpinner) settings.findViewById(R.id.spinnerQualityStreaming)).getSelectedItemPosition());
        assertEquals(0, ((AppCompatSpinner) settings.findViewById(R.id.spinnerQualityWifi)).getSelectedItemPosition());
    }

    @Test
    public void helpOpensTheHelpScreen() {
        AppTestSupport.logIn();
        click(openAccountTab(), R.id.accountHelp);
        // next fails unless the tapped item started the help screen's activity.
        AppTestSupport.next(SupportActivity.class);
    }

    /**
     * The first tap is checked without activity resolution, so the market URI is started even
     * though no store app exists.
     */
    @Test
    public void rateAsksForTheStorePage() {
        AppTestSupport.logIn();
        Activity home = openAccountTab();
        click(home, R.id.accountRateApp);
        Intent store = AppTestSupport.nextStartedIntent();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.elvavia.android2"), store.getData());

        // Without a store app, the web page.
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=com.elvavia.android2");
        // From here, starting an intent that no app resolves fails. The market intent is never
        // registered, so the app must fall back to the web page, for which a handler is installed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        registerHandler(new Intent(Intent.ACTION_VIEW, web));
        click(home, R.id.accountRateApp);
        assertEquals(web, AppTestSupport.nextStartedIntent().getData());
    }

    /**
     * With no dialer registered, the app shows a toast instead of starting the call. Once a
     * handler for the dial intent is installed, the same tap starts ACTION_DIAL with the contact
     * number.
     */
    @Test
    public void contactDialsTheNumberOrWritesTheEmail() {
        AppTestSupport.logIn();
        click(openAccountTab(), R.id.accountContact);
        ContactActivity contact = AppTestSupport.next(ContactActivity.class);
        click(contact, R.id.contactNumero);
        assertEquals("Appel impossible depuis cet appareil", ShadowToast.getTextOfLatestToast());

        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0100000000"));
        registerHandler(dial);
        click(contact, R.id.contactNumero);
        Intent call = AppTestSupport.nextStartedIntent();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals(dial.getData(), call.getData());

        // The mail intent is wrapped in a chooser, so the real SENDTO intent is read from
        // EXTRA_INTENT. Its body must carry the app version and build.
        click(contact, R.id.contactMail);
        Intent chooser = AppTestSupport.nextStartedIntent();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("contact@elearn.example", mail.getData().getSchemeSpecificPart());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(" - Elvavia v3.0.4b534"));
    }

    @Test
    public void logoutReturnsHomeAsAGuest() {
        AppTestSupport.logIn();
        Activity home = openAccountTab();
        // Logging out finishes the current home screen and opens a new one, already on the Account
        // tab, showing the guest state.
        click(home, R.id.accountDisconnect);
        HomeActivity guest = AppTestSupport.next(HomeActivity.class);
        assertTrue(home.isFinishing());
        assertFalse(UserManager.isUserConnected());
        assertEquals(View.VISIBLE, guest.findViewById(R.id.accountParentView).getVisibility());
        assertEquals("Non connecté", text(guest, R.id.statusSubscription));
        assertEquals(View.GONE, guest.findViewById(R.id.accountDisconnect).getVisibility());
        assertEquals(View.VISIBLE, guest.findViewById(R.id.buttonSignup).getVisibility());
    }

    @Test
    public void invalidTokenShowsTheForcedLogoutDialog() {
        AppTestSupport.logIn();
        HomeActivity home = AppTestSupport.startAppUntil(HomeActivity.class);
        // Resetting the server after login leaves the app holding a token the server no longer
        // knows. The next request, made when the Courses tab loads, must end in the forced logout
        // dialog.
        StubServer.reset();
        tab(home, HomeActivity.TabCourses);
        // The dialog arrives after a network round trip, so the test polls for it instead of
        // idling once.
        AppTestSupport.waitFor("the logout dialog", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Vous avez été déconnecté. Veuillez vous reconnecter.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The dialog cannot be dismissed; only its button logs the user out and reopens home on
        // the Courses tab.
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HomeActivity guest = AppTestSupport.next(HomeActivity.class);
        assertFalse(UserManager.isUserConnected());
        assertEquals(View.VISIBLE, guest.findViewById(R.id.coursesView).getVisibility());
    }

    @Test
    public void notificationPromptShowsOnceAfterACoursePage() {
        AppTestSupport.logIn();
        HomeActivity home = AppTestSupport.startAppUntil(HomeActivity.class);
        AppTestSupport.waitFor("a course card", () -> home.findViewById(R.id.card_selectable_view) != null);
        home.findViewById(R.id.card_selectable_view).performClick();
        AppTestSupport.next(CourseDetailsActivity.class);
        // Dialogs are counted before leaving, so the assertions check how many were added rather
        // than how many exist in total.
        int shown = ShadowDialog.getShownDialogs().size();

        backTo(home);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Voulez-vous activer les notifications ?",
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UserDefaults.getNotificationStatus());

        // A second return to home must add no dialog: the prompt is shown once, after the first
        // course page.
        backTo(home);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void subscriptionScreenListsOffersAndBuyingOpensPayment() {
        AppTestSupport.logIn();
        Activity home = openAccountTab();
        click(home, R.id.buttonSubscribe);
        SubscribeActivity subscribe = AppTestSupport.next(SubscribeActivity.class);
        RecyclerView list = subscribe.findViewById(R.id.subcriptions_recyclerview);
        // Two offers are listed, annual first. The annual subtitle is the yearly price per month:
        // 209.00 / 12 = 17.4166…, shown rounded as 17.42.
        assertEquals(2, list.getChildCount());
        View annual = list.getChildAt(0);
        View monthly = list.getChildAt(1);
        assertEquals("Annuel", text(annual, R.id.subscription_title_textview));
        assertEquals("209.00 € / an", text(annual, R.id.subscription_price_textview));
        assertEquals("soit 17.42 € / mois", text(annual, R.id.subscription_price_subtitle_textview));
        assertEquals("Mensuel", text(monthly, R.id.subscription_title_textview));
        assertEquals("20.00 € / mois", text(monthly, R.id.subscription_price_textview));

        monthly.findViewById(R.id.subscription_buy_btn).performClick();
        Intent buy = AppTestSupport.nextStartedIntent();
        assertEquals(BuyActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("2", buy.getStringExtra("EXTRA_BUY_SUBSCRIPTION_ID"));
        // BuyActivity is launched so that it exists. Then an OK result delivered to the
        // subscription screen must finish it and bring home back on the Account tab.
        AppTestSupport.launch(buy);

        shadowOf(subscribe).receiveResult(buy, Activity.RESULT_OK, new Intent());
        HomeActivity back = AppTestSupport.next(HomeActivity.class);
        assertEquals(View.VISIBLE, back.findViewById(R.id.accountParentView).getVisibility());
        assertTrue(subscribe.isFinishing());
    }

    @Test
    public void annualSubscriberCannotPickTheMonthlyOffer() {
        AppTestSupport.logIn();
        // After an annual purchase, the annual row offers an extension and the monthly offer's
        // button is disabled.
        purchase("1");
        click(openAccountTab(), R.id.buttonExtendSubscribe);
        SubscribeActivity subscribe = AppTestSupport.next(SubscribeActivity.class);
        RecyclerView list = subscribe.findViewById(R.id.subcriptions_recyclerview);
        assertEquals("Prolonger", text(list.getChildAt(0), R.id.subscription_buy_btn));
        Button monthly = list.getChildAt(1).findViewById(R.id.subscription_buy_btn);
        assertFalse(monthly.isEnabled());
    }

    /** Boots the app to the home screen and taps the Account tab. */
    private static Activity openAccountTab() {
        // Waits until the app's start sequence has reached the home screen before tapping.
        HomeActivity home = AppTestSupport.startAppUntil(HomeActivity.class);
        tab(home, HomeActivity.TabAccount);
        return home;
    }

    /** Taps the bottom bar's item at the given position. */
    private static void tab(Activity home, int position) {
        // The bottom bar does not hand out its item views, so the row holding them is found as the
        // first LinearLayout with as many children as the bar has items. Positions then follow the
        // bar's item order.
        AHBottomNavigation bar = home.findViewById(R.id.bottom_navigation);
        LinearLayout items = findItems(bar, bar.getItemsCount());
        items.getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search: each child is tested before its own children are searched, and the first
     * match wins. The result is null when no LinearLayout has exactly count children, in which
     * case the caller fails on getChildAt.
     */
    private static LinearLayout findItems(ViewGroup group, int count) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof LinearLayout && ((LinearLayout) child).getChildCount() == count) {
                return (LinearLayout) child;
            }
            if (child instanceof ViewGroup) {
                LinearLayout found = findItems((ViewGroup) child, count);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Click handlers often post their work, so the looper is idled before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user leaves the screen above the home screen and comes back to it. */
    private static void backTo(Activity home) {
        // Pausing and resuming home runs the code the app attaches to onResume, as if the user had
        // come back from the screen above, without destroying any activity.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Buys a subscription for the logged-in user through the server's purchase endpoint (setup). */
    private static void purchase(String subscriptionID) {
        // The reference receives either the emitted value or the error. It stays null until one of
        // them arrives, which is what waitFor polls for. A String result counts as a successful
        // purchase; an error fails the test here rather than in a later assertion.
        AtomicReference<Object> result = new AtomicReference<>();
        SubscriptionManager.purchase(subscriptionID).subscribe(s -> result.set(s), e -> result.set(e));
        AppTestSupport.waitFor("the purchase", () -> result.get() != null);
        assertTrue(result.get() instanceof String);
    }

    /** Installs an app that handles the intent. */
    private static void registerHandler(Intent intent) {
        // Registering a resolve result under a different package makes the package manager report
        // that some app handles this intent, so the app's availability checks pass and the intent
        // is started.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "other.app";
        info.activityInfo.name = "other.app.Handler";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    private static boolean suspended() throws Exception {
        // isSuspended is private, so it is read by reflection from the shared queue. A renamed
        // field makes getDeclaredField throw, which fails the calling test.
        Field field = VideoDownloadQueue.class.getDeclaredField("isSuspended");
        field.setAccessible(true);
        return field.getBoolean(VideoDownloadQueue.shared());
    }
}
