package com.elvavia.android2;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the stand-in server, waiting for work that other threads post to the main
 * looper, and following the activities that the app starts.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Starts the stand-in server once per JVM and gives it its data file's state again. */
    public static void freshServer() {
        StubServer.start();
        StubServer.reset();
    }

    /** Runs the main looper until the condition holds, or fails after ten seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            SystemClock.sleep(0);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity that the app starts, as an intent; fails after ten seconds. */
    public static Intent nextStartedIntent() {
        Intent[] started = new Intent[1];
        waitFor("an activity to start", () -> {
            started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return started[0] != null;
        });
        return started[0];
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
}
