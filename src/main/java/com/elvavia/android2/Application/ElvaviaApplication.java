package com.elvavia.android2.Application;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.elvavia.android2.Business.Managers.UserManager;
import com.elvavia.android2.Business.Network.HTTPClient;
import com.elvavia.android2.Business.Network.StripeHTTPClient;
import com.elvavia.android2.UI.Activities.OnBoarding.LoginActivity;
import com.elvavia.android2.Utils.Foundation;
import com.elvavia.android2.Utils.LocalizableString;
import com.elvavia.android2.Utils.ResourcesUtils;
import com.elvavia.android2.Utils.UserDefaults;
import com.elvavia.android2.Utils.Video.CryptoUtils;
import com.elvavia.android2.Utils.Video.VideoDownloadQueue;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * Start-up work that every screen relies on: the store, the static contexts, the crypto version,
 * the download queue, analytics, Google sign-in and the lifecycle callbacks.
 */
public class ElvaviaApplication extends Application {

    public static GoogleApiClient googleApiClient;
    public static boolean cryptoMigrationIsNeeded = false;
    private static ElvaviaApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        Realm.init(this);
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build());

        // The elvavia.server setting points both servers at another host, this machine's stand-in.
        String server = System.getProperty("elvavia.server");
        if (server != null) {
            HTTPClient.host = server;
            HTTPClient.baseUrl = HTTPClient.scheme + "://" + server + "/";
            StripeHTTPClient.host = server;
        }

        UserDefaults.context = this;
        Foundation.context = this;
        ResourcesUtils.context = this;
        LocalizableString.context = this;
        HTTPClient.getInstance().context = this;

        CryptoUtils.cryptoVersion = UserDefaults.getCryptoVersion();
        cryptoMigrationIsNeeded = CryptoUtils.cryptoVersion < CryptoUtils.updatedCryptoVersion;

        VideoDownloadQueue.initialize(this);
        ApplicationAnalytics.mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        registerActivityLifecycleCallbacks(new ApplicationLifeCycleHandler());

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // HTTPClient sends this when the server wants the user to log in again.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }, new IntentFilter("com.elvavia.broadcast.display_login"));
    }

    /**
     * Removes the user and its Stripe rows, forgets the last token refresh and signs out of the
     * social accounts.
     */
    public static void logoutUser() {
        UserManager.invalidateUser();
        UserDefaults.resetUserDefaults(instance);
        FirebaseAuth.getInstance().signOut();
        LoginManager.getInstance().logOut();
    }
}
