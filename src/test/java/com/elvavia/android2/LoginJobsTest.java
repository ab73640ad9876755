/*
 * Robolectric tests of the app's start, onboarding, e-mail login, sign-up, social sign-in,
 * password recovery and login from a prompt. setUp runs before every test: it resets the server,
 * clears earlier activities, gives media players a default answer and clears the
 * stub.signin.account property that socialSignIn and the emailless case set. Tests move through
 * LoginActivity's onboarding and pagers with the click and type helpers, which first wait for the
 * view to exist. They then check the next started activity or intent, toasts, and the stored user
 * through UserManager and UserDefaults. setExpiration and inDays move the stored user's expiration
 * date relative to now.
 */
package com.elvavia.android2;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.elvavia.android2.Business.Managers.UserManager;
import com.elvavia.android2.UI.Activities.Home.HomeActivity;
import com.elvavia.android2.UI.Activities.OnBoarding.LoginActivity;
import com.elvavia.android2.UI.Activities.OnBoarding.SplashscreenActivity;
import com.elvavia.android2.Utils.UserDefaults;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;

import io.realm.Realm;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start, onboarding, login and sign-up (jobs J1 to J9), from the launcher through the app's own
 * screens, on the stand-in server.
 */
@RunWith(AppTestRunner.class)
public class LoginJobsTest {

    /**
     * Three fields split by '|': the second is the e-mail socialSignIn expects, and the emailless
     * case sends it empty.
     */
    private static final String ACCOUNT = "Claire Dubois|claire.dubois@example.com|social-42";

    @Before
    public void setUp() {
        AppTestSupport.freshServer();
        AppTestSupport.forgetEarlierActivities();
        // Every data source is answered with a default MediaInfo, so any MediaPlayer the
        // onboarding creates can be given a source.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
        // The property is a JVM-wide system property, so it is cleared to keep one test's account
        // out of the next.
        System.clearProperty("stub.signin.account");
    }

    // J1

    @Test
    public void coldStartOfflineAsksForNetworkThenGoesOnWhenItIsBack() {
        // With no network at launch, the splash screen must wait and start nothing.
        AppTestSupport.setNetwork(null);
        SplashscreenActivity splash = (SplashscreenActivity) AppTestSupport.launch(AppTestSupport.launcherIntent());
        // NetworkReceiver reports changes only: first the loss, then the return.
        broadcastConnectivity();
        AppTestSupport.waitFor("the snackbar", () -> shows(splash, R.string.ask_connect_internet));
        // Until the network returns, no activity has been started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Once Wi-Fi is back, a second broadcast lets the start go on to LoginActivity and mark
        // the first launch as done.
        AppTestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
        broadcastConnectivity();
        AppTestSupport.next(LoginActivity.class);
        assertTrue(UserDefaults.getAppAlreadyLaunchedOnce());
    }

    @Test
    public void storedUserIsRefreshedAndGoesHome() {
        AppTestSupport.logIn();
        // The stored user is set to expire in one day; reaching home must have refreshed it to
        // more than 20 days ahead.
        setExpiration(1);

        AppTestSupport.startAppUntil(HomeActivity.class);
        assertTrue(UserManager.currentUser().getExpirationDate().after(inDays(20)));
    }

    @Test
    public void storedUserRoutesOfflineHomeAndWithAForgottenTokenToLoginWithTheMessage() {
        AppTestSupport.logIn();
        // Offline, a stored user still goes home without the server.
        AppTestSupport.setNetwork(null);
        AppTestSupport.startAppUntil(HomeActivity.class);

        AppTestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
        // Back online with the server's token forgotten, the start sends the user to login with
        // the session-expired toast.
        StubServer.reset();
        AppTestSupport.startAppUntil(LoginActivity.class);
        assertEquals("Votre session a expirée. Veuillez vous reconnecter", ShadowToast.getTextOfLatestToast());
    }

    // J2

    @Test
    public void onboardingShowsItsPagesAndSkipsAsGuestToHome() {
        LoginActivity login = AppTestSupport.startAppUntil(LoginActivity.class);
        ViewPager pages = login.findViewById(R.id.pagerOnboarding);
        String[] titles = login.getResources().getStringArray(R.array.slider_title);
        // The pager has one page per title in the slider_title array.
        assertEquals(titles.length, pages.getAdapter().getCount());
        pages.setCurrentItem(titles.length - 1);
        AppTestSupport.waitFor("the last page", () -> shows(pages, titles[titles.length - 1]));

        // Skipping from the onboarding opens home as a guest, with no user connected.
        click(login.findViewById(R.id.onBoardingView), R.id.onBoardingSkipButton);
        AppTestSupport.next(HomeActivity.class);
        assertFalse(UserManager.isUserConnected());
    }

    // J3

    @Test
    public void emailLoginWithTheRightPasswordGoesHome() {
        LoginActivity login = openEmailForm(R.id.onBoardingLogin, R.id.pagerLoginOnboarding);
        type(login, R.id.loginEmailEditTextMail, AppTestSupport.EMAIL);
        type(login, R.id.loginEmailEditTextPassWord, AppTestSupport.PASSWORD);
        click(login.findViewById(R.id.pagerLoginOnboarding), R.id.loginButtonEmail);

        AppTestSupport.next(HomeActivity.class);
        assertEquals(AppTestSupport.EMAIL, UserManager.currentUser().getEmail());
        // A successful login also stores the e-mail as the last one used.
        assertEquals(AppTestSupport.EMAIL, UserDefaults.getLastEmailConnection());
    }

    @Test
    public void emailLoginButtonWaitsForValidFieldsAndAWrongPasswordShowsTheMessage() {
        LoginActivity login = openEmailForm(R.id.onBoardingLogin, R.id.pagerLoginOnboarding);
        View button = login.findViewById(R.id.loginButtonEmail);
        // An incomplete address keeps the button disabled, and so does a valid address with an
        // empty password.
        type(login, R.id.loginEmailEditTextMail, "anne.martin@");
        type(login, R.id.loginEmailEditTextPassWord, "x");
        assertFalse(button.isEnabled());
        type(login, R.id.loginEmailEditTextMail, AppTestSupport.EMAIL);
        type(login, R.id.loginEmailEditTextPassWord, "");
        assertFalse(button.isEnabled());

        // A wrong password shows the invalid-login toast, and the screen stays open with no user
        // connected.
        type(login, R.id.loginEmailEditTextPassWord, "wrong");
        button.performClick();
        AppTestSupport.waitFor("the error", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(login.getString(R.string.common_error_invalid_login), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(UserManager.isUserConnected());
    }

    // J3, J4: a failure whose error has no message (here, no network) is no success.

    @Test
    public void offlineEmailLoginStaysWithTheMessage() {
        LoginActivity login = openEmailForm(R.id.onBoardingLogin, R.id.pagerLoginOnboarding);
        type(login, R.id.loginEmailEditTextMail, AppTestSupport.EMAIL);
        type(login, R.id.loginEmailEditTextPassWord, AppTestSupport.PASSWORD);
        AppTestSupport.setNetwork(null);
        click(login.findViewById(R.id.pagerLoginOnboarding), R.id.loginButtonEmail);
        // The toast is checked right after the click, with no wait.
        assertEquals(login.getString(R.string.login_error_valid), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void offlineSignUpStaysWithTheMessage() {
        LoginActivity signUp = openEmailForm(R.id.onBoardingSignUp, R.id.pagerSignUpContainerView);
        type(signUp, R.id.signUpEditTextFirstName, "Paul");
        type(signUp, R.id.signUpEditTextLastName, "Girard");
        type(signUp, R.id.signUpEditTextEmail, "paul.girard@example.com");
        type(signUp, R.id.signUpEditTextPassword, "Secret1");
        AppTestSupport.setNetwork(null);
        click(signUp.findViewById(R.id.pagerSignUpContainerView), R.id.signupEmailButton);
        assertEquals(signUp.getString(R.string.login_error_valid), ShadowToast.getTextOfLatestToast());
        assertFalse(signUp.isFinishing());
        assertFalse(UserManager.isUserConnected());
    }

    // J4

    @Test
    public void signUpWithAUsedEmailShowsTheServerMessageThenANewOneGoesHome() {
        LoginActivity login = openEmailForm(R.id.onBoardingSignUp, R.id.pagerSignUpContainerView);
        type(login, R.id.signUpEditTextFirstName, "Paul");
        type(login, R.id.signUpEditTextLastName, "Girard");
        type(login, R.id.signUpEditTextEmail, AppTestSupport.EMAIL);
        type(login, R.id.signUpEditTextPassword, "Secret1");
        click(login.findViewById(R.id.pagerSignUpContainerView), R.id.signupEmailButton);
        AppTestSupport.waitFor("the error", () -> ShadowToast.getTextOfLatestToast() != null);
        // Only the start of the server's message is compared.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Cette adresse email est déjà utilisée"));

        // Only the e-mail changes; the other fields keep their values from the first try.
        type(login, R.id.signUpEditTextEmail, "paul.girard@example.com");
        click(login.findViewById(R.id.pagerSignUpContainerView), R.id.signupEmailButton);
        AppTestSupport.next(HomeActivity.class);
        assertEquals("paul.girard@example.com", UserManager.currentUser().getEmail());
        assertTrue(UserManager.isUserValid());
    }

    // J5, J6, J7

    @Test
    public void facebookSignInGoesHomeWithTheAccount() {
        socialSignIn(R.id.loginSignupFacebookButton);
    }

    @Test
    public void googleSignInGoesHomeWithTheAccount() {
        socialSignIn(R.id.loginSignupGoogleButton);
    }

    @Test
    public void linkedInSignInGoesHomeWithTheAccount() {
        socialSignIn(R.id.loginSignupLinkedinButton);
    }

    @Test
    public void cancelledOrEmaillessSocialSignInStaysOnLogin() {
        LoginActivity login = openLoginChoices();
        // No account property is set here, so the LinkedIn sign-in fails and shows the generic
        // error.
        click(login.findViewById(R.id.pagerLoginOnboarding), R.id.loginSignupLinkedinButton);
        AppTestSupport.waitFor("the failure", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(login.getString(R.string.login_error_valid), ShadowToast.getTextOfLatestToast());

        // An account with an empty e-mail field makes the Facebook sign-in refuse with "Email
        // obligatoire !".
        System.setProperty("stub.signin.account", "Claire Dubois||social-42");
        click(login.findViewById(R.id.pagerLoginOnboarding), R.id.loginSignupFacebookButton);
        AppTestSupport.waitFor("the refusal", () -> "Email obligatoire !".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(UserManager.isUserConnected());
    }

    // J8

    @Test
    public void forgotPasswordOpensTheWebPageOrSaysThereIsNoBrowser() {
        LoginActivity login = openEmailForm(R.id.onBoardingLogin, R.id.pagerLoginOnboarding);
        // With no activity resolving the page's VIEW intent, the click only shows the no-browser
        // toast.
        click(login, R.id.forgot_password);
        assertEquals(login.getString(R.string.forgot_password_intent_error), ShadowToast.getTextOfLatestToast());

        Uri page = Uri.parse("http://www.elearn.example/account/forget-password");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        // Registering a browser for that exact VIEW intent lets the second click start it, with
        // the page as its data.
        shadowOf(login.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, page), browser);
        click(login, R.id.forgot_password);
        Intent started = AppTestSupport.nextStartedIntent();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(page, started.getData());
    }

    // J9

    @Test
    public void loginFromTheLoginRequiredPromptReturnsToTheSameHome() {
        click(AppTestSupport.startAppUntil(LoginActivity.class).findViewById(R.id.onBoardingView), R.id.onBoardingSkipButton);
        HomeActivity home = AppTestSupport.next(HomeActivity.class);
        // A guest's home has course cards with a like checkbox; the test waits for the first one.
        AppTestSupport.waitFor("a course card", () -> home.findViewById(R.id.course_liked) != null);
        CheckBox heart = home.findViewById(R.id.course_liked);
        heart.setPressed(true);
        heart.performClick();
        // A guest cannot like a course: the box stays unchecked and a prompt asks them to log in.
        assertFalse(heart.isChecked());
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        LoginActivity login = AppTestSupport.next(LoginActivity.class);
        click(login.findViewById(R.id.pagerLoginOnboarding), R.id.loginSignupButtonEmail);
        type(login, R.id.loginEmailEditTextMail, AppTestSupport.EMAIL);
        type(login, R.id.loginEmailEditTextPassWord, AppTestSupport.PASSWORD);
        click(login.findViewById(R.id.pagerLoginOnboarding), R.id.loginButtonEmail);

        // After login the login screen finishes on its own and starts no new activity, so the
        // earlier home comes back with its intent still set to TabHome.
        AppTestSupport.waitFor("the login", () -> login.isFinishing());
        assertTrue(UserManager.isUserConnected());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(HomeActivity.TabHome, home.getIntent().getIntExtra(HomeActivity.VIEWTOSHOW, -1));
    }

    /** Signs in with the stand-in account through one of the login page's social buttons. */
    private static void socialSignIn(int button) {
        System.setProperty("stub.signin.account", ACCOUNT);
        LoginActivity login = openLoginChoices();
        click(login.findViewById(R.id.pagerLoginOnboarding), button);
        Intent started = AppTestSupport.nextStartedIntent();
        // The started intent may have no component, so a null class name is guarded before
        // comparing it with HomeActivity.
        if (!HomeActivity.class.getName().equals(started.getComponent() == null ? null : started.getComponent().getClassName())) {
            // The Google sign-in screen, whose answer the stand-in gives.
            shadowOf(login).receiveResult(started, Activity.RESULT_OK, new Intent());
            started = AppTestSupport.nextStartedIntent();
        }
        assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
        // The user is now connected with the e-mail from ACCOUNT.
        assertEquals("claire.dubois@example.com", UserManager.currentUser().getEmail());
        assertTrue(UserManager.isUserValid());
    }

    private static LoginActivity openLoginChoices() {
        LoginActivity login = AppTestSupport.startAppUntil(LoginActivity.class);
        click(login.findViewById(R.id.onBoardingView), R.id.onBoardingLogin);
        return login;
    }

    /** From the onboarding, the login or sign-up button, then the e-mail page of that pager. */
    private static LoginActivity openEmailForm(int onboardingButton, int pager) {
        LoginActivity login = AppTestSupport.startAppUntil(LoginActivity.class);
        click(login.findViewById(R.id.onBoardingView), onboardingButton);
        click(login.findViewById(pager), R.id.loginSignupButtonEmail);
        // Page 1 of each pager is the e-mail form that loginSignupButtonEmail opens.
        assertEquals(1, ((ViewPager) login.findViewById(pager)).getCurrentItem());
        return login;
    }

    private static void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    private static void click(View within, int id) {
        // The resource entry name makes a timed-out wait say which view was missing.
        AppTestSupport.waitFor("view " + within.getResources().getResourceEntryName(id), () -> within.findViewById(id) != null);
        within.findViewById(id).performClick();
        AppTestSupport.waitFor("the click", () -> true);
    }

    private static void type(Activity activity, int id, String text) {
        // The field is filled with setText once it exists; it is not focused first.
        AppTestSupport.waitFor("field " + activity.getResources().getResourceEntryName(id), () -> activity.findViewById(id) != null);
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void broadcastConnectivity() {
        // The broadcast goes through the application, so any receiver registered for
        // CONNECTIVITY_ACTION gets it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static boolean shows(Activity activity, int text) {
        return shows(activity.getWindow().getDecorView(), activity.getString(text));
    }

    private static boolean shows(View view, String text) {
        // A matching text counts only if isShown is true, meaning the view and all its ancestors
        // are visible.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Date inDays(int days) {
        Calendar calendar = Calendar.getInstance();
        // The date is counted from the current time, so inDays(20) is twenty days from now.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    private static void setExpiration(int days) {
        Realm realm = Realm.getDefaultInstance();
        // The stored user's date is changed inside a write transaction on the default Realm.
        realm.beginTransaction();
        UserManager.currentUser().setExpirationDate(inDays(days));
        realm.commitTransaction();
    }
}
