package com.elvavia.android2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvavia.android2.Application.ElvaviaApplication;
import com.elvavia.android2.UI.Activities.OnBoarding.LoginActivity;
import com.elvavia.android2.UI.Activities.OnBoarding.SplashscreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app's start (README): the Application class and the launcher activity that the manifest
 * names, then each activity that the app itself starts, on the stand-in server. For each screen it
 * prints the activity's name and the texts shown and writes target/start/N-Activity.png. It taps
 * nothing.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void coldStartLandsOnLogin() throws IOException {
        AppTestSupport.freshServer();
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
        assertTrue(RuntimeEnvironment.getApplication() instanceof ElvaviaApplication);

        List<String> screens = new ArrayList<>();
        Activity activity = AppTestSupport.launch(AppTestSupport.launcherIntent());
        while (activity != null) {
            screens.add(activity.getClass().getSimpleName());
            show(activity, screens.size());
            Intent next = null;
            try {
                next = AppTestSupport.nextStartedIntent();
            } catch (AssertionError nothingStarted) {
                // The start ends on the first screen that starts no other.
            }
            activity = next == null ? null : AppTestSupport.launch(next);
        }

        assertEquals(SplashscreenActivity.class.getSimpleName(), screens.get(0));
        assertEquals(LoginActivity.class.getSimpleName(), screens.get(screens.size() - 1));
    }

    private static void show(Activity activity, int number) throws IOException {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("[start] " + activity.getClass().getName() + " " + texts);

        File dir = new File("target/start");
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, number + "-" + activity.getClass().getSimpleName() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
