/*
 * Runs the onboarding and sign-in screen. A looping background video sits behind an onboarding
 * view, which leads to a login pager or a sign-up pager; each offers email, Facebook, Google and
 * LinkedIn entry. Every path ends in an RxJava chain that authenticates through UserManager,
 * parses the JSON, loads purchased courses on login paths, and then fetches the configuration. On
 * success, treatOnNext dismisses the shared loading dialog and opens home once. Google goes
 * through an activity result, a Firebase credential sign-in and then the Firebase auth-state
 * listener, while Facebook and LinkedIn results reach their callbacks through onActivityResult.
 */
package com.elvavia.android2.UI.Activities.OnBoarding;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elvavia.android2.Application.ElvaviaApplication;
import com.elvavia.android2.Business.Events.ResetEvent;
import com.elvavia.android2.Business.Helpers.linkedInSiginIn.LinkedInHelper;
import com.elvavia.android2.Business.Helpers.linkedInSiginIn.LinkedInResponse;
import com.elvavia.android2.Business.Helpers.linkedInSiginIn.LinkedInUser;
import com.elvavia.android2.Business.Managers.ConfigurationManager;
import com.elvavia.android2.Business.Managers.UserManager;
import com.elvavia.android2.Business.Network.JSONParser;
import com.elvavia.android2.R;
import com.elvavia.android2.UI.Activities.Home.HomeActivity;
import com.elvavia.android2.UI.Adapters.Login.LoginSignUpPagerAdapter;
import com.elvavia.android2.UI.Views.Login.LoginEmailView;
import com.elvavia.android2.UI.Views.Login.LoginSignUpView;
import com.elvavia.android2.UI.Views.Login.OnBoardingView;
import com.elvavia.android2.UI.Views.Login.SignUpEmailView;
import com.elvavia.android2.Utils.AnimationsUtils;
import com.elvavia.android2.Utils.DialogUtils;
import com.elvavia.android2.Utils.HideControlsMediaController;
import com.elvavia.android2.Utils.KeyboardUtils;
import com.elvavia.android2.Utils.Logger;
import com.elvavia.android2.Utils.ScreenUtils;
import com.elvavia.android2.Utils.UserDefaults;
import com.crashlytics.android.Crashlytics;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.yqritc.scalablevideoview.ScalableVideoView;

import java.io.IOException;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class LoginActivity extends AppCompatActivity implements LinkedInResponse {

    //region Properties
    private static final String TAG = "LoginActivity";
    /**
     * Request code passed to startActivityForResult in signIn. onActivityResult compares against
     * it to handle the Google result itself and pass every other code to the Facebook and LinkedIn
     * handlers.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Intent extra key. When true, onCreate opens the login pager right away instead of leaving
     * the onboarding view in front.
     */
    public static final String SKIPONBOARDING = "skipOnBoarding";

    /**
     * Intent extra key copied into skipHomeLaunch. When true, displayHome posts a ResetEvent
     * instead of starting HomeActivity.
     */
    public static final String SKIP_LAUNCH_HOME = "skiplaunchhome";

    /**
     * Intent extra key for an error text that onCreate shows as a short toast when the screen
     * opens.
     */
    public static final String extraLoginErrorMessage = "ExtraLoginErrorMessage";
    /**
     * Set to true once loadBackgroundVideo switches to the blurred clip. onResume reads it to pick
     * which player to restart, and loadBackgroundVideo(true) returns early while it is set.
     * Nothing in this class sets it back to false.
     */
    private boolean isBlurredVideoPlaying = false;
    private boolean isTablet;
    private HideControlsMediaController mediaController;
    private HideControlsMediaController mediaControllerBlurred;
    /**
     * Becomes true in treatOnNext after the first successful login opens home. It stops
     * treatOnNext from opening home a second time and makes the Firebase listener ignore later
     * signed-in notifications.
     */
    private boolean access = false;
    /**
     * Holds the SKIP_LAUNCH_HOME extra for displayHome.
     */
    private boolean skipHomeLaunch = false;
    /**
     * Set by the Firebase listener just before its first loginSocial call, so that later
     * auth-state or token callbacks do not start a second social login. Nothing here clears it.
     */
    private boolean isTryingToConnect = false;
    /**
     * Created first thing in onCreate and registered with the Facebook LoginManager.
     * onActivityResult feeds it every result whose request code is not RC_SIGN_IN.
     */
    private CallbackManager callbackManager;

    /*
     * Firebase*/
    private FirebaseAuth mAuth;
    /**
     * Built by firebaseListener during onCreate, added in onStart and removed in onStop. onStart
     * therefore depends on onCreate having built it.
     */
    private FirebaseAuth.AuthStateListener mAuthListener;
    /**
     * Shared progress dialog. Each login path replaces it with a new dialog, and the completion
     * paths dismiss whichever dialog it currently holds. It stays null until some path opens one.
     */
    private MaterialDialog loadingDialog;


    /**
     * Generic error text. It is used when a login or sign-up error carries no message, and when
     * LinkedIn sign-in fails.
     */
    @BindString(R.string.login_error_valid)
    String loginValidError;

    @BindView(R.id.onBoardingView)
    OnBoardingView mOnBoardingView;
    @BindView(R.id.video_view)
    ScalableVideoView mVideoPlayer;
    @BindView(R.id.video_view_blurred)
    ScalableVideoView mVideoViewBlurred;
    @BindView(R.id.orangePatternView)
    View mOrangePatternView;
    @BindView(R.id.pagerLoginOnboarding)
    ViewPager pagerLoginOnboarding;
    @BindView(R.id.pagerSignUpContainerView)
    ViewPager pagerSignUpOnBoarding;
    /**
     * Both adapters are created the first time their container is shown and reused afterwards, so
     * their listeners are attached only once.
     */
    private LoginSignUpPagerAdapter loginAdapter;
    private LoginSignUpPagerAdapter signUpAdapter;

    /**
     * Built in onCreate with this activity as both context and LinkedInResponse target, so
     * LinkedIn results come back through the three LinkedIn methods at the end of the class.
     */
    private LinkedInHelper mLinkedInHelper;

    //endregion

    //region Life Cycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registering the Facebook callback before the layout is set up ensures it exists before
        // any result can reach onActivityResult.
        callbackManager = CallbackManager.Factory.create();
        initFacebookCallback(callbackManager);

        setContentView(R.layout.activity_login);

        final Intent intent = getIntent();
        // Binding must come before every call below that touches the @BindView fields:
        // initOnBoardingView, loadBackgroundVideo and displayLoginContainer.
        ButterKnife.bind(this);

        // isTablet has to be known before loadBackgroundVideo, which picks the clip from it.
        isTablet = ScreenUtils.isTablet();

        ScreenUtils.handleScreenOrientation(this);

        initOnBoardingView();

       // Starts with the sharp clip; displayLoginContainer and displaySignUpContainer later switch
       // to the blurred one.
       loadBackgroundVideo(false);

        mLinkedInHelper = new LinkedInHelper(this, this);

        mAuth = FirebaseAuth.getInstance();

        // The listener must exist before onStart passes it to mAuth.addAuthStateListener.
        firebaseListener();

        boolean skipOnBoarding = intent.getBooleanExtra(SKIPONBOARDING, false);

        if (skipOnBoarding) {
            // This also switches the background to the blurred video and builds the login adapter.
            displayLoginContainer();
        }

        skipHomeLaunch = intent.getBooleanExtra(SKIP_LAUNCH_HOME, false);

        // The splash screen hands over why the user has to log in again (an expired session).
        DialogUtils.displayErrorIfNeeded(this, intent.getStringExtra(extraLoginErrorMessage), Toast.LENGTH_SHORT);

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // On tablets, a change to either landscape or portrait reloads the landscape clip from the
        // start and re-prepares both players. On phones, rotation leaves playback untouched.
        if (isTablet) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                loadVideo(true);

            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                loadVideo(true);
            }
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Crashlytics.log("[" + getLocalClassName() + "] onResume");

        // Restarts whichever player is in front. The blurred player counts as current once
        // isBlurredVideoPlaying is set.
        if (isBlurredVideoPlaying) {
            mVideoViewBlurred.start();
        } else {
            mVideoPlayer.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (mAuthListener != null) {
            // Removing the listener here, paired with adding it in onStart, keeps auth-state
            // callbacks from running while the activity is stopped.
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Whenever this listener sees a signed-in Firebase user while access is false, it starts a
        // social login even though no button was pressed on this visit.
        mAuth.addAuthStateListener(mAuthListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the sharp player is stopped on pause; the blurred player gets no call here.
        mVideoPlayer.stop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the Google request code is handled here. Every other result goes to both the
        // Facebook callback manager and the LinkedIn helper.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            if (result.isSuccess()) {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = result.getSignInAccount();
                // On success the loading dialog stays up. firebaseAuthWithGoogle signs in, and the
                // auth-state listener continues the login from there.
                firebaseAuthWithGoogle(account);
            } else {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Log.d(TAG, "onActivityResult: Failed " + result.getStatus());
                Toast.makeText(this, "onActivityResult: Failed " + result.getStatus(), Toast.LENGTH_LONG).show();
            }
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
            mLinkedInHelper.onActivityResult(requestCode, resultCode, data);
        }

    }

    //endregion

    //region methods
    private void initFacebookCallback(CallbackManager callbackManager) {
        // On success, a Graph "me" request asks for id, name and email. Its callback passes the
        // Facebook id, the access token and the email to loginSocial, then logs out of Facebook so
        // the next tap starts a fresh Facebook login. A JSONException, raised when one of the
        // three keys is absent from the response, shows a toast asking for an email instead.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        (object, response) -> {
                            try {
                                String email_facebook = "";
                                String id_facebook = object.getString("id");
                                String name = object.getString("name");
                                email_facebook = object.getString("email");
                                if (!(email_facebook.isEmpty() || email_facebook == null)) {
                                    loginSocial(UserManager.SocialType.FACEBOOK, id_facebook, loginResult.getAccessToken().getToken(), email_facebook);
                                    LoginManager.getInstance().logOut();
                                }


                            } catch (JSONException e) {
                                Toast.makeText(LoginActivity.this, "Email obligatoire !", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        });
                Bundle parameters = new Bundle();
                // The fields parameter limits the response to the three keys read in the callback
                // above.
                parameters.putString("fields", "id,name,email");
                request.setParameters(parameters);
                // The request runs asynchronously, so onSuccess returns at once with the loading
                // dialog still showing; the callback above runs later.
                request.executeAsync();
            }

            @Override
            public void onCancel() {


                // Cancel and error only close the dialog and write a log line; the user sees no
                // message.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Logger.log("cancel");
            }

            @Override
            public void onError(FacebookException exception) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Logger.log("error");
            }
        });

    }

    private void firebaseListener() {
        // Runs on every Firebase auth-state change. For a signed-in user, and only while home has
        // not opened, it forces a fresh ID token. It sends that token, with the user's provider id
        // and email, to loginSocial as a Google login. Token failures show the exception's
        // localized message.
        mAuthListener = firebaseAuth -> {
            FirebaseUser user = firebaseAuth.getCurrentUser();

            if (user != null && !access) {
                // User is signed in
                Log.d(TAG, "onAuthStateChanged:signed_in:" + user.getUid());
                // Passing true forces a token refresh instead of reusing a cached one.
                user.getToken(true)
                        .addOnCompleteListener(task -> {
                            if (task.isSuccessful()) {

                                // isTryingToConnect lets only the first successful token start
                                // loginSocial. Later notifications, for example another onStart
                                // registration, are dropped.
                                if (!isTryingToConnect) {
                                    String idToken = task.getResult().getToken();

                                    isTryingToConnect = true;
                                    loginSocial(UserManager.SocialType.GOOGLE, user.getProviderId(), idToken, user.getEmail());
                                }
                            } else {
                                DialogUtils.displayErrorIfNeeded(LoginActivity.this, task.getException().getLocalizedMessage(), Toast.LENGTH_SHORT);
                            }
                        });
            } else {
                // User is signed out
                Log.d(TAG, "onAuthStateChanged:signed_out");
            }
        };
    }

    /**
     * Transform sign in account (google) to a authentication credential
     * allow user to use the application
     * check success and errors are made here
     *
     * @param acct
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.d(TAG, "firebaseAuthWithGoogle:" + acct.getId());

        // Only the Google ID token is used; the access-token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        // Passing the activity to addOnCompleteListener scopes the listener to this activity's
        // lifecycle.
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        Log.d(TAG, "signInWithCredential:onComplete:" + task.isSuccessful());

                        // If sign in fails, display a message to the user. If sign in succeeds
                        // the auth state listener will be notified and logic to handle the
                        // signed in user can be handled in the listener.
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "signInWithCredential", task.getException());
                            Toast.makeText(LoginActivity.this, "Authentication failed.",
                                    Toast.LENGTH_SHORT).show();

                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }

                    }
                });
    }

    /**
     * Load video or blurred one
     *
     * @param blurred
     */
    private void loadBackgroundVideo(Boolean blurred) {
        // A second switch to blurred does nothing, so the fade-out and stop run only once. A
        // switch to sharp has no such guard and reloads both clips on every call.
        if (blurred && isBlurredVideoPlaying)
            return;

        if (!blurred) {
            mVideoViewBlurred.setVisibility(View.INVISIBLE);
            mVideoPlayer.setVisibility(View.VISIBLE);

            // Tablets load the landscape clip for both landscape and portrait; phones load the
            // plain onboarding clip.
            if (isTablet) {
                int orientation = getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    loadVideo(true);
                } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    loadVideo(true);
                }
            } else {
                loadVideo(false);
            }
        } else {
            mVideoViewBlurred.setVisibility(View.VISIBLE);
            mVideoPlayer.setVisibility(View.INVISIBLE);

            // The sharp player is faded out and stopped. The blurred player was already prepared
            // and started by loadVideo while invisible, so making it visible is enough for it to
            // show.
            AnimationsUtils.startFadeOutOnView(mVideoPlayer, 500, true);
            mVideoPlayer.stop();

            isBlurredVideoPlaying = true;
        }
    }

    /**
     * Prepares and starts both players. The sharp one gets the landscape or plain clip chosen by
     * isLandscape, and the blurred one always gets its single clip. Because the blurred player is
     * loaded here too, a later switch to blurred only has to swap visibility. Each player loops,
     * restarts itself on completion and logs errors. An IOException from setRawData or prepare
     * leaves that player unprepared, but its listeners are still attached.
     */
    private void loadVideo(boolean isLandscape) {

        try {
            mVideoPlayer.setRawData(isLandscape?R.raw.onboarding_landscape:R.raw.onboarding);
            mVideoPlayer.setLooping(true);
            // prepare completes asynchronously, so playback starts in the callback, once the clip
            // is ready.
            mVideoPlayer.prepare(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mVideoPlayer.start();

                }
            });

        } catch (IOException ioe) {
        }

        mVideoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.d("video player", "What : " + what + " extra : " + extra);
                // Returning false tells MediaPlayer the error was not handled, which makes it call
                // the completion listener below; that listener restarts playback.
                return false;
            }
        });
        mVideoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mVideoPlayer.start();
            }
        });

        try {

            mVideoViewBlurred.setRawData(R.raw.onboarding_blurred);
            mVideoViewBlurred.setLooping(true);
            // The blurred player starts as soon as it is prepared, even while invisible. This is
            // why the later switch needs no separate start call.
            mVideoViewBlurred.prepare(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mVideoViewBlurred.start();

                }
            });

        } catch (IOException ioe) {
        }

        mVideoViewBlurred.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.d("video player", "What : " + what + " extra : " + extra);
                return false;
            }
        });
        mVideoViewBlurred.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mVideoViewBlurred.start();
            }
        });

    }

    private void initOnBoardingView() {
        // Skipping goes straight to displayHome without any login.
        mOnBoardingView.setOnBoardingViewListener(new OnBoardingView.OnBoardingViewListener() {
            @Override
            public void onClickSignUp() {
                displaySignUpContainer();
            }

            @Override
            public void onClickLogin() {
                displayLoginContainer();
            }

            @Override
            public void onClickSkipStep() {
                skipOnBoarding();
            }
        });
    }

    private void displayLoginContainer() {
        // Switching to the blurred video happens before the pagers fade, so the login form always
        // appears over the blurred clip.
        loadBackgroundVideo(true);

        // The pagers' visibility is what onBackPressed checks to decide which pager is active.
        pagerLoginOnboarding.setVisibility(View.INVISIBLE);

        AnimationsUtils.startFadeInOnView(pagerLoginOnboarding, 300);

        AnimationsUtils.startFadeOutOnView(mOrangePatternView, 300, true);
        AnimationsUtils.startFadeOutOnView(mOnBoardingView, 300, true);
        AnimationsUtils.startFadeOutOnView(pagerSignUpOnBoarding, 300, true);

        if (loginAdapter == null) {
            loginAdapter = new LoginSignUpPagerAdapter(this, LoginSignUpView.LoginSignUpViewType.LOGIN);

            loginAdapter.setLoginSignUpViewListener(new LoginSignUpView.LoginSignUpViewListener() {
                @Override
                public void onClickFacebook() {
                    displayDialogChargement();
                    // The Facebook result returns through onActivityResult to callbackManager, and
                    // from there to the callback registered in initFacebookCallback.
                    LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Arrays.asList("public_profile", "email"));
                }

                @Override
                public void onClickGoogle() {
                    displayDialogChargement();
                    signIn();
                }

                @Override
                public void onClickLinkedin() {
                    displayDialogChargement();
                    // The LinkedIn result returns through onActivityResult to the helper, and then
                    // to the LinkedInResponse methods at the end of this class.
                    mLinkedInHelper.performSignIn();
                }

                @Override
                public void onClickEmail() {
                    // Page 1 holds the email form and page 0 the social buttons. onClickBack and
                    // onBackPressed both return to page 0.
                    pagerLoginOnboarding.setCurrentItem(1);
                }

                @Override
                public void onClickSignedUpNotSignedUp() {
                    displaySignUpContainer();
                }

                @Override
                public void onClickSkip() {
                    skipOnBoarding();
                }
            });

            loginAdapter.setLoginEmailListener(new LoginEmailView.LoginEmailListener() {
                @Override
                public void onClickBack() {
                    pagerLoginOnboarding.setCurrentItem(0);
                    KeyboardUtils.hideSoftKeyboard(LoginActivity.this, getCurrentFocus());
                }

                @Override
                public void onClickForgotPassword() {
                    String url = "http://www.elearn.example/account/forget-password";
                    // Opens the password-reset page in a browser. The resolveActivity check means
                    // that, when no app can handle the link, a toast appears instead of
                    // startActivity being called.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (browserIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(browserIntent);
                    } else {
                        Toast.makeText(LoginActivity.this, R.string.forgot_password_intent_error, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onClickLogin(String login, String password) {
                    KeyboardUtils.hideSoftKeyboard(LoginActivity.this, getCurrentFocus());
                    LoginActivity.this.login(login, password);
                }
            });

        }

        // The adapter is set on every call, including when an existing adapter is reused.
        pagerLoginOnboarding.setAdapter(loginAdapter);
    }

    private void displaySignUpContainer() {
        // Mirrors displayLoginContainer, but the sign-up pager fades in and the login pager fades
        // out. Its email form calls signup instead of login.
        loadBackgroundVideo(true);
        pagerSignUpOnBoarding.setVisibility(View.INVISIBLE);
        AnimationsUtils.startFadeInOnView(pagerSignUpOnBoarding, 300);
        AnimationsUtils.startFadeOutOnView(mOrangePatternView, 300, true);
        AnimationsUtils.startFadeOutOnView(mOnBoardingView, 300, true);
        AnimationsUtils.startFadeOutOnView(pagerLoginOnboarding, 300, true);

        if (signUpAdapter == null) {
            signUpAdapter = new LoginSignUpPagerAdapter(this, LoginSignUpView.LoginSignUpViewType.SIGNUP);

            signUpAdapter.setLoginSignUpViewListener(new LoginSignUpView.LoginSignUpViewListener() {
                @Override
                public void onClickFacebook() {
                    Log.i("try", "onClickFacebook: ");
                    displayDialogChargement();
                    LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Arrays.asList("public_profile", "email"));
                }

                @Override
                public void onClickGoogle() {
                    displayDialogChargement();
                    signIn();
                }

                @Override
                public void onClickLinkedin() {
                    displayDialogChargement();
                    mLinkedInHelper.performSignIn();
                }

                @Override
                public void onClickEmail() {
                    pagerSignUpOnBoarding.setCurrentItem(1);
                }

                @Override
                public void onClickSignedUpNotSignedUp() {
                    // This button switches between the two containers in each direction: sign-up
                    // to login here, and login to sign-up in displayLoginContainer.
                    displayLoginContainer();
                }

                @Override
                public void onClickSkip() {
                    skipOnBoarding();
                }
            });

            signUpAdapter.setSignUpEmailListener(new SignUpEmailView.SignUpEmailListener() {
                @Override
                public void onClickBack() {
                    KeyboardUtils.hideSoftKeyboard(LoginActivity.this, getCurrentFocus());
                    pagerSignUpOnBoarding.setCurrentItem(0);
                }

                @Override
                public void onClickCGU() {
                    String url = "http://www.elearn.example/cgu";
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                }

                @Override
                public void onClickSignUp(String firstName, String lastName, String email, String password) {
                    KeyboardUtils.hideSoftKeyboard(LoginActivity.this, getCurrentFocus());
                    // The hidden keyboard keeps the loading dialog that signup opens from being
                    // covered.
                    LoginActivity.this.signup(firstName, lastName, email, password);
                }
            });
        }

        pagerSignUpOnBoarding.setAdapter(signUpAdapter);
    }

    /**
     * Sign in google account and return a sign in result actifity
     * Call with onActivityResult for check if sign in is ok
     **/
    private void signIn() {
        // Uses the GoogleApiClient held statically by the application class. The result comes back
        // to onActivityResult under RC_SIGN_IN.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(ElvaviaApplication.googleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void skipOnBoarding() {
        // Leaves without any login; displayHome still respects skipHomeLaunch and finishes this
        // activity.
        displayHome();
    }

    private void login(String email, String password) {
        // The dialog cannot be dismissed by back or by an outside touch, so it stays until
        // treatOnNext or an error dismisses it.
        loadingDialog = new MaterialDialog.Builder(LoginActivity.this).
                title(R.string.common_connecting).
                content(R.string.common_loading).
                canceledOnTouchOutside(false).
                cancelable(false).
                progress(true, 0).
                show();

        // Each toList() waits for its upstream to complete and then emits one list. The courses
        // request therefore starts only after the user parse finishes, and the configuration
        // request only after the courses parse finishes. For example, one parsed user gives a
        // one-element list, so fetchUserCourses runs once. The list values are ignored, and only
        // the final Configuration reaches onNext. observeOn moves the callbacks to the main thread
        // because they touch the dialog and start activities.
        UserManager.login(email, password)                                                                          //Réseau
                .flatMap(s -> JSONParser.create(s))                                                                 //Parsing json from string
                .flatMap(s -> UserManager.parseJSON(s))                                                          //Récupérer les infos du user
                .toList()                                                                                            //Collecter les observables
                .flatMap(s -> UserManager.fetchUserCourses(UserManager.UserCoursesType.PURCHASES))              //Network
                .flatMap(s -> JSONParser.create(s))                                                               //Parse JSON
                .flatMap(s -> UserManager.parseJSONUserCourse(s, UserManager.UserCoursesType.PURCHASES))       //Récupérer les courses du user
                .toList()                                                                                            //Collecter les observables
                .flatMap(s -> ConfigurationManager.fetchConfiguration())                                            //Network
                .flatMap(s -> JSONParser.create(s))                                                                 //Parse JSON
                .flatMap(s -> ConfigurationManager.parseJSON(s))                                                 //Coller la configuration sur le user
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<com.elvavia.android2.Model.Configuration>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error without a message is still a failure: treatOnNext takes null as success.
                        treatOnNext(e.getMessage() == null || e.getMessage().isEmpty() ? loginValidError : e.getMessage());
                    }

                    @Override
                    public void onNext(com.elvavia.android2.Model.Configuration configuration) {
                        // The email is saved only after the whole chain succeeds, so a failed
                        // login leaves the last saved address unchanged.
                        UserDefaults.updateLastEmailConnection(email);
                        treatOnNext(null);
                        Crashlytics.log("User logged in");

                    }
                });
    }

    private void signup(String firstname, String lastName, String email, String password) {
        loadingDialog = new MaterialDialog.Builder(LoginActivity.this).
                title(R.string.signup_signingup).
                content(R.string.common_loading).
                canceledOnTouchOutside(false).
                progress(true, 0).
                show();

        // Same structure as login, but the chain goes straight from the user parse to the
        // configuration, with no purchased-courses step.
        UserManager.signup(firstname, lastName, email, password)                                           //Réseau
                .flatMap(s -> JSONParser.create(s))                                                        //Parse JSON
                .flatMap(s -> UserManager.parseJSON(s))                                              //Convertir le json
                .toList()                                                                                   //Collecter les objets
                .flatMap(s -> ConfigurationManager.fetchConfiguration())                                     //Réseau
                .flatMap(s -> JSONParser.create(s))                                                        //Parse JSON
                .flatMap(s -> ConfigurationManager.parseJSON(s))                                    //Coller la configuration sur le user
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<com.elvavia.android2.Model.Configuration>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error without a message is still a failure: treatOnNext takes null as success.
                        treatOnNext(e.getMessage() == null || e.getMessage().isEmpty() ? loginValidError : e.getMessage());
                    }

                    @Override
                    public void onNext(com.elvavia.android2.Model.Configuration configuration) {
                        // As in login, the email is stored only on success.
                        UserDefaults.updateLastEmailConnection(email);
                        treatOnNext(null);
                        Crashlytics.log("User signed up");
                    }
                });
    }

    private void loginSocial(UserManager.SocialType social_network_type,
                             String social_identifier,
                             String social_token,
                             String social_email) {

        // Shared by the Facebook, Firebase-Google and LinkedIn paths. The server call is always
        // signupSocial, whether or not the account exists. The chain matches login's, including
        // the purchased-courses step. It opens no dialog of its own: it relies on the one opened
        // by displayDialogChargement, and the null checks cover calls made without one.
        UserManager.signupSocial(social_network_type, social_identifier, social_token, social_email)       //Réseau
                .flatMap(s -> JSONParser.create(s))                                                         //Parse JSON
                .flatMap(s -> UserManager.parseJSON(s))                                               //Convertir le json
                .toList()                                                                                    //Collecter les objets
                .flatMap(s -> UserManager.fetchUserCourses(UserManager.UserCoursesType.PURCHASES))            //Réseau
                .flatMap(s -> JSONParser.create(s))                                                         //Parse JSON
                .flatMap(s -> UserManager.parseJSONUserCourse(s, UserManager.UserCoursesType.PURCHASES))     //Convertir le json
                .toList()                                                                                     //Collecter les objets
                .flatMap(s -> ConfigurationManager.fetchConfiguration())                                      //Réseau
                .flatMap(s -> JSONParser.create(s))                                                         //Parse JSON
                .flatMap(s -> ConfigurationManager.parseJSON(s))                                     //Coller la configuration sur le user
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<com.elvavia.android2.Model.Configuration>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The raw error message is shown as is, without the loginValidError
                        // fallback that login and signup use. The email is never saved to
                        // UserDefaults on this path.
                        DialogUtils.displayErrorIfNeeded(LoginActivity.this, e.getMessage(), Toast.LENGTH_SHORT);
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onNext(com.elvavia.android2.Model.Configuration configuration) {
                        treatOnNext(null);
                        Crashlytics.log("User signed up with social account");
                    }
                });
    }

    /**
     * Treats null or empty as success. For example, treatOnNext("Wrong password") dismisses the
     * dialog, shows the text and returns. treatOnNext(null) dismisses the dialog, opens home if
     * access is still false, and sets access.
     */
    private void treatOnNext(String errorMessage) {
        if (errorMessage != null && !errorMessage.isEmpty()) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            DialogUtils.displayErrorIfNeeded(LoginActivity.this, errorMessage, Toast.LENGTH_SHORT);
            return;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // The guard stops a second onNext, or a second login path, from opening home again.
        // displayHome also finishes this activity.
        if (!access) {
            displayHome();
            access = true;
        }
    }

    private void displayDialogChargement() {
        // Each call overwrites loadingDialog, so later dismiss calls reach only the newest dialog.
        loadingDialog = new MaterialDialog.Builder(LoginActivity.this).
                title(R.string.common_connecting).
                content(R.string.common_loading).
                canceledOnTouchOutside(false).
                progress(true, 0).
                show();
    }


    /**
     * Lauch home activity
     */
    private void displayHome() {
        // When SKIP_LAUNCH_HOME was passed, no new HomeActivity starts. Subscribers of the default
        // EventBus receive a ResetEvent instead. This activity finishes in both cases.
        if (!skipHomeLaunch) {
            Intent home = new Intent(this, HomeActivity.class);
            // CLEAR_TOP with NEW_TASK removes any activities stacked above an existing
            // HomeActivity in its task.
            home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(home);
        } else {
            EventBus.getDefault().post(new ResetEvent());
        }
        finish();
    }

    //region LinkedIn interface
    @Override
    public void onLinkedInSignInFail() {
        // Closes the dialog opened by the LinkedIn button and shows the generic login error.
        Log.d(TAG, "onLinkedInSignInFail");
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        Toast.makeText(getApplicationContext(), loginValidError, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLinkedInSignInSuccess(String accessToken) {
        // Nothing happens on the token alone; the flow continues when onLinkedInProfileReceived
        // delivers the profile.
        Log.d(TAG, "onLinkedInSignInSuccess");
    }

    @Override
    public void onLinkedInProfileReceived(LinkedInUser user) {
        Log.d(TAG, "onLinkedInProfileReceived");
        // The profile's id, token and email go to loginSocial. The helper logs out right after, so
        // the next LinkedIn tap starts a fresh sign-in; the chain already holds the token it
        // needs.
        loginSocial(UserManager.SocialType.LINKEDIN, user.userID, user.accessToken, user.email);

        mLinkedInHelper.logout();
    }

    @Override
    public void onBackPressed() {
        // The sign-up pager is checked first. On page 1, the email form, back returns to page 0.
        // On page 0, or when neither pager is visible, back falls through to the default
        // behaviour, which leaves the screen.
        if (pagerSignUpOnBoarding.getVisibility() == View.VISIBLE) {
            if (pagerSignUpOnBoarding.getCurrentItem() == 0) {
                super.onBackPressed();
            } else {
                pagerSignUpOnBoarding.setCurrentItem(0);
            }
        } else if (pagerLoginOnboarding.getVisibility() == View.VISIBLE) {
            if (pagerLoginOnboarding.getCurrentItem() == 0) {
                super.onBackPressed();
            } else {
                pagerLoginOnboarding.setCurrentItem(0);
            }
        } else {
            super.onBackPressed();
        }

    }

    //endregion
    //endregion

}
