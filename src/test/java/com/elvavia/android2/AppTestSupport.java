package com.elvavia.android2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.elvavia.android2.Business.Managers.ConfigurationManager;
import com.elvavia.android2.Business.Managers.UserManager;
import com.elvavia.android2.Business.Network.HTTPClient;
import com.elvavia.android2.Business.Network.JSONParser;
import com.elvavia.android2.Business.Network.StripeHTTPClient;
import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import butterknife.internal.DebouncingOnClickListener;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the stand-in server, waiting for work that other threads post to the main
 * looper, and following the activities that the app starts.
 */
public final class AppTestSupport {

    /** The stand-in server's user (stubs/data/catalog.json). */
    public static final String EMAIL = "anne.martin@example.com";
    public static final String PASSWORD = "Elvavia2024";

    private AppTestSupport() {
    }

    /**
     * Logs the server's user in through the chain of managers that LoginActivity runs (token,
     * purchased courses, configuration), and waits until it is stored.
     */
    public static void logIn() {
        AtomicReference<Object> result = new AtomicReference<>();
        UserManager.login(EMAIL, PASSWORD)
                .flatMap(s -> JSONParser.create(s))
                .flatMap(s -> UserManager.parseJSON(s))
                .toList()
                .flatMap(s -> UserManager.fetchUserCourses(UserManager.UserCoursesType.PURCHASES))
                .flatMap(s -> JSONParser.create(s))
                .flatMap(s -> UserManager.parseJSONUserCourse(s, UserManager.UserCoursesType.PURCHASES))
                .toList()
                .flatMap(s -> ConfigurationManager.fetchConfiguration())
                .flatMap(s -> JSONParser.create(s))
                .flatMap(s -> ConfigurationManager.parseJSON(s))
                .subscribe(configuration -> result.set(configuration), e -> result.set(e));
        waitFor("the login", () -> result.get() != null);
        if (result.get() instanceof Throwable) {
            throw new AssertionError("login failed", (Throwable) result.get());
        }
    }

    /** Sets the active network: ConnectivityManager.TYPE_WIFI or TYPE_MOBILE, or null for none. */
    public static void setNetwork(Integer type) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Starts the stand-in server once per JVM and gives it its data file's state again. */
    public static void freshServer() {
        StubServer.start();
        StubServer.reset();
    }

    /** Runs the main looper until the condition holds, or fails after thirty seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        waitFor(what, 30000, condition);
    }

    /** Runs the main looper until the condition holds, or fails after the given time. */
    public static void waitFor(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits until the requests that the app sent to the servers and its background tasks (such as
     * downloads) have ended, with what they post to the main looper (AppTestRunner calls it after
     * each test).
     */
    public static void finishRequests() throws ReflectiveOperationException {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor("the app's background tasks", () -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
        for (Object http : new Object[]{HTTPClient.getInstance(), StripeHTTPClient.getInstance()}) {
            Field field = http.getClass().getDeclaredField("client");
            field.setAccessible(true);
            Dispatcher dispatcher = ((OkHttpClient) field.get(http)).dispatcher();
            waitFor("the app's requests", () -> dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0);
        }
    }

    /** The next activity that the app starts, as an intent; fails after thirty seconds. */
    public static Intent nextStartedIntent() {
        return nextStartedIntent(30000);
    }

    /** The next activity that the app starts, as an intent; fails after the given time. */
    public static Intent nextStartedIntent(long millis) {
        Intent[] started = new Intent[1];
        waitFor("an activity to start", millis, () -> {
            started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return started[0] != null;
        });
        return started[0];
    }

    /** The launcher intent that the manifest names. */
    public static Intent launcherIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /**
     * Boots the app from its launcher activity and follows the activities that it starts until one
     * of the given type, which it returns.
     */
    public static <T extends Activity> T startAppUntil(Class<T> type) {
        Activity activity = launch(launcherIntent());
        while (!type.isInstance(activity)) {
            activity = launch(nextStartedIntent());
        }
        return type.cast(activity);
    }

    /** Creates, starts and resumes the activity that the intent names, as Android would. */
    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next activity that the app starts, which must be of the given type, launched. */
    public static <T extends Activity> T next(Class<T> type) {
        Intent intent = nextStartedIntent();
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " but the app started " + intent.getComponent().getClassName());
        }
        return type.cast(launch(intent));
    }

    /**
     * Unregisters from EventBus the activities of earlier tests (Robolectric never stops them) and
     * gives the app fresh Firebase Auth, Firebase Database and Facebook login stand-ins, so that
     * they no longer receive events, sign-in or data changes. ButterKnife's click debouncing is switched back on, in case
     * an earlier test ended before the looper ran its re-enabling. Call it before the test starts
     * any activity.
     */
    @SuppressWarnings("unchecked")
    public static void forgetEarlierActivities() {
        try {
            Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
            subscribers.setAccessible(true);
            for (Object subscriber : new ArrayList<>(((Map<Object, ?>) subscribers.get(EventBus.getDefault())).keySet())) {
                EventBus.getDefault().unregister(subscriber);
            }
            for (Class<?> standIn : new Class<?>[]{FirebaseAuth.class, FirebaseDatabase.class, LoginManager.class}) {
                Field instance = standIn.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
            Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
            clicks.setAccessible(true);
            clicks.set(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
