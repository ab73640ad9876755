/*
 * Splash screen that chooses between the home screen, the login screen or an indefinite
 * no-internet snackbar, based on network availability, a locally stored configuration and the
 * user's login state. When online it fetches and parses the remote configuration through RxJava
 * chains and observes the result on the main thread before navigating. While resumed it listens on
 * the default EventBus for NetworkStateEvent, so a connection that appears while no configuration
 * is stored reruns the same decision. The subscription from fetchConfiguration is ended in
 * onDestroy.
 */
package com.elvavia.android2.UI.Activities.OnBoarding;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elvavia.android2.Business.Events.NetworkStateEvent;
import com.elvavia.android2.Business.Managers.ConfigurationManager;
import com.elvavia.android2.Business.Managers.UserManager;
import com.elvavia.android2.Business.Network.JSONParser;
import com.elvavia.android2.Model.Configuration;
import com.elvavia.android2.R;
import com.elvavia.android2.UI.Activities.Home.HomeActivity;
import com.elvavia.android2.Utils.Foundation;
import com.elvavia.android2.Utils.LocalizableString;
import com.elvavia.android2.Utils.ScreenUtils;
import com.elvavia.android2.Utils.UserDefaults;
import com.elvavia.android2.Utils.Video.VideoDownloadQueue;
import com.crashlytics.android.Crashlytics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class SplashscreenActivity extends Activity {
  /**
   * Filled by ButterKnife.bind in onCreate; noInternetBar serves as the snackbar's anchor.
   */
  @BindView(R.id.activity_splashscreen) RelativeLayout activitySplashscreen;
  @BindView(R.id.no_internet_bar) CoordinatorLayout noInternetBar;
  private Snackbar snackbar;
  /** The configuration request, ended in onDestroy so that it opens no screen after the splash is gone. */
  private Subscription subscription;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splashscreen);
    ButterKnife.bind(this);

    ScreenUtils.handleScreenOrientation(this);
    VideoDownloadQueue.restartQueueIfNeeded(this);

    // Built once here and shown only when there is neither a stored configuration nor a network;
    // onMessageEvent dismisses it when the connection returns.
    snackbar = Snackbar
            .make(noInternetBar, R.string.ask_connect_internet, Snackbar.LENGTH_INDEFINITE);

    handleConnection();
  }

  /**
   * Passes errorMessage under "ExtraLoginErrorMessage" only when it is non-null, then finishes the
   * splash so going back does not return to it.
   */
  private void displayLogin(String errorMessage) {
    Intent login = new Intent(this, LoginActivity.class);
    if (errorMessage != null) {
      login.putExtra("ExtraLoginErrorMessage", errorMessage);
    }
    startActivity(login);
    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    finish();
  }

  public void displayHome() {
    Intent home = new Intent(this, HomeActivity.class);
    // These flags start home in a fresh task that replaces the splash and everything below it, so
    // no finish call is needed here.
    home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    startActivity(home);
    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
  }

  /**
   * The first two branches cover every case without a stored configuration, so the later ones run
   * only when one exists. Example: a stored configuration, a network and a user who is not
   * connected fall through to the final else and call fetchConfiguration. Inside the
   * connected-user chain, each toList waits for the previous stream to complete, so each following
   * step runs once.
   */
  private void handleConnection() {
    boolean isInternetAvailable = Foundation.isNetworkAvailable();
    boolean isConfAvailable =
            ConfigurationManager.fetchLocalConfiguration() != null;

    if (!isConfAvailable && !isInternetAvailable) {
      snackbar.show();
    } else if (!isConfAvailable && isInternetAvailable) {
      fetchConfiguration();
    } else if (UserManager.isUserConnected() && isInternetAvailable) {
      // Refresh the token, then the purchased courses, then the configuration
      UserManager.refreshToken()
              .flatMap(refreshTokenResponse -> JSONParser.create(refreshTokenResponse))
              .flatMap(refreshTokenJSON -> UserManager.parseJSON(refreshTokenJSON))
              .toList()
              .flatMap(user -> UserManager.fetchUserCourses(UserManager.UserCoursesType.PURCHASES))
              .flatMap(userCoursesResponse -> JSONParser.create(userCoursesResponse))
              .flatMap(
                      userCoursesJSON -> UserManager.parseJSONUserCourse(userCoursesJSON, UserManager.UserCoursesType.PURCHASES))
              .toList()
              .flatMap(coursList -> ConfigurationManager.fetchConfiguration())
              .flatMap(configRep -> JSONParser.create(configRep))
              .flatMap(configurationJSON -> ConfigurationManager.parseJSON(configurationJSON))
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new Observer<Configuration>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                  // A failure at any step of the token, courses or configuration chain opens login
                  // with the error's localized message.
                  displayLogin(e.getLocalizedMessage());
                }

                @Override
                public void onNext(Configuration configuration) {
                  // The user is checked again after the refresh, so an invalid user is sent to
                  // login with the token-expired message.
                  if (UserManager.isUserValid()) {
                    displayHome();
                  } else {
                    displayLogin(LocalizableString.getWithId(R.string.common_token_expired_error));
                  }
                }
              });
    } else if (UserManager.isUserValid() && !isInternetAvailable) {
      // Offline with a stored configuration and a valid user, home opens without any network call.
      displayHome();
    } else {
      fetchConfiguration();
    }
  }

  /**
   * Stores the subscription so that onDestroy can end it if the splash goes away before the result
   * arrives.
   */
  public void fetchConfiguration() {
    subscription = ConfigurationManager.fetchConfiguration()
            .flatMap(configRep -> JSONParser.create(configRep))
            .flatMap(configurationJSON -> ConfigurationManager.parseJSON(configurationJSON))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<Configuration>() {
              @Override
              public void onCompleted() {

              }

              @Override
              public void onError(Throwable e) {
                // A failed fetch opens login without any error message.
                displayLogin(null);
              }

              @Override
              public void onNext(Configuration configuration) {
                // The first successful launch records the flag and shows login; later launches go
                // straight to home.
                if (UserDefaults.getAppAlreadyLaunchedOnce()) {
                  displayHome();
                } else {
                  UserDefaults.updateAppAlreadyLaunchedOnce();
                  displayLogin(null);
                }
              }
            });
  }

  /**
   * Delivered on the main thread while registered, from onResume to onStop. It reruns
   * handleConnection only when there is still no stored configuration and the network is now
   * available, dismissing the snackbar first. Otherwise the event is only logged.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(NetworkStateEvent event) {
    Log.d("SplashScreen", "onMessageEvent: " + event.getState());
    Configuration fetchLocalConfiguration = ConfigurationManager.fetchLocalConfiguration();
    Log.d("SplashScreen", "onMessageEvent: " + fetchLocalConfiguration);

    if (ConfigurationManager.fetchLocalConfiguration() == null &&
            Foundation.isNetworkAvailable()) {
      if (snackbar.isShown()) {
        snackbar.dismiss();
      }
      handleConnection();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    Crashlytics.log("[" + getLocalClassName() + "] onResume");
    // The isRegistered check keeps a resume that follows an earlier registration from registering
    // this activity twice.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
  }

  @Override
  protected void onStop() {
    // Unregistering here stops events once the splash is no longer visible; onResume registers it
    // again.
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    // Null when fetchConfiguration never ran, as in the offline and connected-user branches.
    if (subscription != null) {
      subscription.unsubscribe();
    }
    super.onDestroy();
  }
}
