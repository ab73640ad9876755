/*
 * Tests the course details screen against the local StubServer, where ShadowMediaPlayer and the
 * SimpleExoPlayer test double give each lesson video a 4000 ms length. Most tests reach details by
 * tapping the course's card on Home, either as a guest through the onboarding skip or after
 * AppTestSupport.logIn, then wait for six lesson rows. Server state is checked by sending the
 * app's own requests through server and matching the JSON text. Favourites are checked by
 * comparing the server's ids with the user's stored ones. Every details activity opened is kept in
 * opened so tearDown can pause it. controller is set only when rotate needs it.
 */
package com.elvavia.android2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.elvavia.android2.Business.Managers.CourseManager;
import com.elvavia.android2.Business.Managers.LessonManager;
import com.elvavia.android2.Business.Managers.UserManager;
import com.elvavia.android2.Model.Course;
import com.elvavia.android2.UI.Activities.CourseDetails.CourseDetailsActivity;
import com.elvavia.android2.UI.Activities.CourseDetails.MoreDetailsActivity;
import com.elvavia.android2.UI.Activities.Home.HomeActivity;
import com.elvavia.android2.UI.Activities.OnBoarding.LoginActivity;
import com.elvavia.android2.UI.Activities.Search.ResultsActivity;
import com.elvavia.android2.UI.Views.Courses.CourseFavoriteView;
import com.elvavia.android2.UI.Views.Details.BaseDetailsView;
import com.elvavia.android2.UI.Views.Details.ChapterLessonView;
import com.elvavia.android2.Utils.UserDefaults;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs J19 to J30: a course's details page opened from its home card, with its chapters, long
 * description, reviews, recommended courses, the favourite heart and the lesson player, on the
 * stand-in server and the player stand-in (lesson videos last 4 s).
 */
@RunWith(AppTestRunner.class)
public class CourseDetailsJobsTest {

    /**
     * BASICS is course 1, PIVOT course 2 and JAVA_OBJECTS course 5, as the favourite ids awaited
     * after each heart show. Each title is matched exactly against visible TextViews.
     */
    private static final String BASICS = "Tableur : les bases";
    private static final String PIVOT = "Tableur : tableaux croisés dynamiques";
    private static final String JAVA_OBJECTS = "Java : programmation objet";

    /**
     * Filled only by openFromHome with keepController true; rotate uses it, so rotate works only
     * after such a call.
     */
    private ActivityController<CourseDetailsActivity> controller;
    /**
     * Each details activity a test opens, including ones reached from recommendations, so tearDown
     * pauses all of them.
     */
    private final List<Activity> opened = new ArrayList<>();

    @Before
    public void setUp() {
        AppTestSupport.forgetEarlierActivities();
        AppTestSupport.freshServer();
        // One default media info for every source, so the player double can prepare any lesson
        // URL.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
    }

    /**
     * Pauses the details pages, which releases their players, so that no late player event
     * reaches the next test's store.
     */
    @After
    public void tearDown() {
        for (Activity activity : opened) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        }
    }

    @Test
    public void detailsShowTitleChaptersAndLessonsFromServer() {
        // With a stored user, startAppUntil can run through to Home; a guest start stops at Login,
        // which is why openHomeAsGuest taps skip.
        AppTestSupport.logIn();
        CourseDetailsActivity details = openFromHome(AppTestSupport.startAppUntil(HomeActivity.class), BASICS);

        assertEquals(BASICS, text(details, R.id.titleCourse));
        // Chapter headers are found by text anywhere in the window. Lessons are indexed across all
        // chapters, six rows in total, so index 5 is the last lesson of the second chapter.
        assertNotNull(find(details.getWindow().getDecorView(), "1. Prise en main"));
        assertNotNull(find(details.getWindow().getDecorView(), "2. Premiers calculs"));
        assertEquals("L'interface", text(lessonRows(details).get(0), R.id.lesson_title_textview));
        assertEquals("Recopier une formule", text(lessonRows(details).get(5), R.id.lesson_title_textview));
    }

    @Test
    public void moreDetailsShowsEverySection() {
        AppTestSupport.logIn();
        CourseDetailsActivity details = openFromHome(AppTestSupport.startAppUntil(HomeActivity.class), BASICS);

        // tap sets the pressed state around the click and then idles the looper, so the started
        // activity is recorded before next looks for it.
        tap(details.findViewById(R.id.buttonMoreDetails));
        MoreDetailsActivity more = AppTestSupport.next(MoreDetailsActivity.class);

        // The content texts are trimmed because only the visible words matter; the date is
        // compared as it stands.
        assertEquals("Découvrez l'interface, la saisie et les formules simples.", text(more, R.id.descriptionContent).trim());
        assertEquals("Créer et mettre en forme un classeur.", text(more, R.id.objectifsContent).trim());
        assertEquals("Aucun.", text(more, R.id.prerquisContent).trim());
        assertEquals("Tout public.", text(more, R.id.publicConcerneContent).trim());
        assertEquals("Claire Dubois", text(more, R.id.authorContent).trim());
        assertEquals("15/01/2023", text(more, R.id.dateContent));
    }

    @Test
    public void reviewsAreListedNewestFirstWithTheirAverage() {
        // Reviews need no user, so a guest is enough.
        CourseDetailsActivity details = openFromHome(openHomeAsGuest(), BASICS);

        RecyclerView list = details.findViewById(R.id.recyclerReviews);
        // The two reviews on the server fill the list only after the details load, hence the wait
        // on the child count.
        AppTestSupport.waitFor("the reviews", () -> list.getChildCount() == 2);
        // 4.5 is the mean of one five-star and one four-star review, (5 + 4) / 2, matching the two
        // counts checked below.
        assertEquals("4.5", text(details, R.id.averageRate));
        assertEquals("(2 avis)", text(details, R.id.reviewsCount));
        assertEquals("1", text(details, R.id.fiveCount));
        assertEquals("1", text(details, R.id.fourCount));
        // Newest first means child 0 holds the more recent review and child 1 the older one.
        assertEquals("Sophie P. -", text(list.getChildAt(0), R.id.authorReview).trim());
        assertEquals("Paul D. -", text(list.getChildAt(1), R.id.authorReview).trim());
    }

    @Test
    public void recommendedCourseOpensItsOwnDetails() {
        CourseDetailsActivity details = openFromHome(openHomeAsGuest(), BASICS);

        View recommended = details.findViewById(R.id.recommendedCoursesView);
        // Recommended cards arrive after the details, so waitForText polls until the PIVOT title
        // is shown.
        TextView card = waitForText(recommended, PIVOT);
        // cardOf climbs from the title to the enclosing card, so the tap lands on the card's
        // selectable view and not on the text.
        tap(cardOf(card).findViewById(R.id.card_selectable_view));

        CourseDetailsActivity other = AppTestSupport.next(CourseDetailsActivity.class);
        // Added so that tearDown pauses this second details page as well.
        opened.add(other);
        // PIVOT also has six lesson rows, so its page is loaded once all six exist.
        AppTestSupport.waitFor("its lessons", () -> lessonRows(other).size() == 6);
        assertEquals(PIVOT, text(other, R.id.titleCourse));
    }

    @Test
    public void heartAddsAndRemovesFavouriteOnServer() {
        AppTestSupport.logIn();
        HomeActivity home = AppTestSupport.startAppUntil(HomeActivity.class);
        // Liking course 5 on Home first gives a known starting set. The checks below can then see
        // course 1 added beside an existing favourite and removed again without touching it.
        tap(heartOf(waitForText(home.getWindow().getDecorView(), JAVA_OBJECTS)));
        awaitFavourites("5");

        CourseDetailsActivity details = openFromHome(home, BASICS);
        CheckBox heart = details.findViewById(R.id.course_liked);
        assertFalse(heart.isChecked());
        // The box flips at once, before the server answers; awaitFavourites then waits for both
        // the server and the stored copy to agree.
        tap(heart);
        assertTrue(heart.isChecked());
        awaitFavourites("1", "5");

        tap(heart);
        assertFalse(heart.isChecked());
        awaitFavourites("5");
    }

    @Test
    public void heartOnResultAndMyCoursesCardsFollowsTheServer() {
        AppTestSupport.logIn();
        HomeActivity home = AppTestSupport.startAppUntil(HomeActivity.class);
        ((AHBottomNavigation) home.findViewById(R.id.bottom_navigation)).getViewAtPosition(1).performClick();
        tap(home.findViewById(R.id.seeAll));
        ResultsActivity results = AppTestSupport.next(ResultsActivity.class);
        // The results show 500 ms after the server's answer.
        AppTestSupport.waitFor("the results", () -> {
            // Each poll moves the looper clock on by 100 ms, because plain idle runs only what is
            // due now and the delayed display would never come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return find(results.getWindow().getDecorView(), JAVA_OBJECTS) != null;
        });
        tap(heartOf(find(results.getWindow().getDecorView(), JAVA_OBJECTS)));
        awaitFavourites("5");

        // The favourites page of My courses is taken from the Home activity already open.
        View page = MyCoursesJobsTest.page(MyCoursesJobsTest.myCourses(home), CourseFavoriteView.class);
        CheckBox heart = heartOf(waitForText(page, JAVA_OBJECTS));
        assertTrue(heart.isChecked());
        tap(heart);
        // With no ids, the server's list and the stored list must both end up empty.
        awaitFavourites();
    }

    @Test
    public void guestHeartAsksForLogin() {
        CourseDetailsActivity details = openFromHome(openHomeAsGuest(), BASICS);
        CheckBox heart = details.findViewById(R.id.course_liked);

        tap(heart);

        // For a guest the tap leaves the box unchecked and the prompt appears instead.
        assertFalse(heart.isChecked());
        assertDialog("Connexion requise");
        tap(dialogButton("Se connecter"));
        Intent login = AppTestSupport.nextStartedIntent();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login intent must carry skiplaunchhome set to true; the default of false makes a
        // missing extra fail the assert.
        assertTrue(login.getBooleanExtra("skiplaunchhome", false));
    }

    @Test
    public void unknownCourseHeartDoesNothing() {
        // Course 999 is unknown to the server, and the page is launched straight from an intent
        // without waiting for lessons, which it never gets.
        CourseDetailsActivity details = (CourseDetailsActivity) AppTestSupport.launch(
                new Intent(RuntimeEnvironment.getApplication(), CourseDetailsActivity.class).putExtra("courseId", "999"));
        opened.add(details);
        tap(details.findViewById(R.id.course_liked));
        // No dialog at all may appear, neither the login prompt nor any other.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void closedDetailsLeaveTheSensorAndTheCourseAlone() {
        HomeActivity home = openHomeAsGuest();
        // The first details page opens offline; the network comes back only before the course is
        // opened a second time.
        AppTestSupport.setNetwork(null);
        tap(cardOf(waitForText(home.getWindow().getDecorView(), BASICS)).findViewById(R.id.card_selectable_view));
        // Built by hand rather than with launch, so an accelerometer can be added to the
        // activity's SensorManager before setup registers listeners.
        ActivityController<CourseDetailsActivity> closed = Robolectric.buildActivity(CourseDetailsActivity.class, AppTestSupport.nextStartedIntent());
        SensorManager sensors = (SensorManager) closed.get().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        closed.setup();
        // Setup registers one listener, and the pause, stop and destroy below must remove it.
        assertEquals(1, shadowOf(sensors).getListeners().size());
        closed.pause().stop().destroy();
        assertEquals(0, shadowOf(sensors).getListeners().size());

        // Opened again online: the lessons that come start no new player for the closed page.
        SimpleExoPlayer released = player(closed.get());
        AppTestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
        openFromHome(home, BASICS);
        assertSame(released, player(closed.get()));
    }

    @Test
    public void startPlaysTheFirstLessonInTheChosenQualityAndMarksItSeen() {
        AppTestSupport.logIn();
        CourseDetailsActivity details = openFromHome(AppTestSupport.startAppUntil(HomeActivity.class), BASICS);
        waitForPlayerReady(details);

        assertEquals("Démarrer", text(details, R.id.buyButtonCourse));
        // The start button plays the first lesson, row 0, which is lesson 111.
        tap(details.findViewById(R.id.buyButtonCourse));

        AppTestSupport.waitFor("playing", () -> player(details).getPlayWhenReady());
        // The URL must end with lesson 111's file and the md quality parameter.
        assertTrue(SimpleExoPlayer.getLastOpenedUri().toString().endsWith("/files/videos/111.mp4?quality=md"));
        // Seen is checked on the server through the course's own details request, not in the app's
        // memory.
        AppTestSupport.waitFor("lesson 111 seen on the server", () -> lessonSeenOnServer("111"));
    }

    @Test
    public void lessonFromTheListPlaysAndRaisesTheProgress() {
        AppTestSupport.logIn();
        CourseDetailsActivity details = openFromHome(AppTestSupport.startAppUntil(HomeActivity.class), BASICS);
        waitForPlayerReady(details);

        // "Les formules", 240 s of the course's 900 s.
        tap(lessonRows(details).get(3));

        AppTestSupport.waitFor("lesson 121 opened", () -> SimpleExoPlayer.getLastOpenedUri().toString().endsWith("121.mp4?quality=md"));
        AppTestSupport.waitFor("playing", () -> player(details).getPlayWhenReady());
        assertEquals("Les formules", text(details, R.id.video_textview_title));
        AppTestSupport.waitFor("lesson 121 seen on the server", () -> lessonSeenOnServer("121"));
        // 240 s of 900 s is 26.67 %, shown as 26, so the percentage is cut down rather than
        // rounded to 27. The server's stored progress must match.
        AppTestSupport.waitFor("the progress", () -> "Progression 26 %".equals(text(details, R.id.course_percentage)));
        assertTrue(server(CourseManager.fetchDetailsForCourseID("1")).contains("\"progress\":26"));

        // The last lesson seen finishes the course on the same page, with its certificate button.
        String[] lessons = {"111", "112", "113", "121", "122", "123"};
        // Rows 0, 1, 2, 4 and 5 are the lessons not yet seen, with 121 at row 3 already seen.
        // lessons[row] works because rows follow lesson order.
        for (int row : new int[]{0, 1, 2, 4, 5}) {
            tap(lessonRows(details).get(row));
            AppTestSupport.waitFor("lesson " + lessons[row] + " seen on the server", () -> lessonSeenOnServer(lessons[row]));
        }
        View attestation = details.findViewById(R.id.attestation);
        // Five seconds rather than thirty for the button to show.
        AppTestSupport.waitFor("the finished course", 5000, () -> attestation.getVisibility() == View.VISIBLE);
        // The stored course must also reach 100 % once all six lessons are seen.
        assertEquals(100, CourseManager.findCourseByID("1").getProgress());
    }

    @Test
    public void lockedLessonsShowTheirDialog() {
        // A guest gets the first two lessons of a paid course, then the login prompt.
        CourseDetailsActivity details = openFromHome(openHomeAsGuest(), JAVA_OBJECTS);
        waitForPlayerReady(details);
        // Row 1 is the second lesson, still open to a guest; row 2, the third, must bring up the
        // login prompt.
        tap(lessonRows(details).get(1));
        AppTestSupport.waitFor("lesson 512 opened", () -> SimpleExoPlayer.getLastOpenedUri().toString().contains("/512.mp4"));
        tap(lessonRows(details).get(2));
        assertDialog("Connexion requise");
        // Next after the last open lesson is locked too.
        ShadowDialog.getLatestDialog().dismiss();
        tap(details.findViewById(R.id.button_next));
        assertDialog("Connexion requise");
    }

    @Test
    public void userWithoutTheCourseGetsFourLessonsThenTheSubscriptionDialog() {
        AppTestSupport.logIn();
        CourseDetailsActivity details = openFromHome(AppTestSupport.startAppUntil(HomeActivity.class), JAVA_OBJECTS);
        waitForPlayerReady(details);

        // Row 3, the fourth lesson, is the last one open to this user; row 4, the fifth, must show
        // the subscription dialog and never reach the player.
        tap(lessonRows(details).get(3));
        AppTestSupport.waitFor("lesson 521 opened", () -> SimpleExoPlayer.getLastOpenedUri().toString().contains("/521.mp4"));
        tap(lessonRows(details).get(4));
        assertDialog("Abonnement annuel requis");
        assertFalse(SimpleExoPlayer.getLastOpenedUri().toString().contains("/522.mp4"));
    }

    @Test
    public void streamingNeedsWifiWhenSetSoAndANetwork() {
        AppTestSupport.logIn();
        // The Wi-Fi-only setting and the mobile network are both in place before the page opens.
        UserDefaults.updateQualityStreamingWifi(true);
        AppTestSupport.setNetwork(ConnectivityManager.TYPE_MOBILE);
        CourseDetailsActivity details = openFromHome(AppTestSupport.startAppUntil(HomeActivity.class), BASICS);

        // The last URL is kept so the refusal can be shown to open nothing new; this local opened
        // hides the field of the same name.
        Object opened = SimpleExoPlayer.getLastOpenedUri();
        tap(lessonRows(details).get(1));
        assertDialog("Wi-Fi requis");
        assertEquals(opened, SimpleExoPlayer.getLastOpenedUri());

        UserDefaults.updateQualityStreamingWifi(false);
        // With the Wi-Fi rule off and no network at all, a different dialog must appear.
        AppTestSupport.setNetwork(null);
        tap(lessonRows(details).get(2));
        assertDialog("Connexion internet requise");
    }

    @Test
    public void playPauseSeekPreviousNextAndAutoNext() {
        AppTestSupport.logIn();
        CourseDetailsActivity details = openFromHome(AppTestSupport.startAppUntil(HomeActivity.class), BASICS);
        waitForPlayerReady(details);
        SeekBar seekBar = details.findViewById(R.id.video_seekbar);

        tap(details.findViewById(R.id.play_button));
        AppTestSupport.waitFor("playing", () -> player(details).getPlayWhenReady());
        // One second of looper time moves the player on by at least 1000 ms before the pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        tap(details.findViewById(R.id.play_button));
        assertFalse(player(details).getPlayWhenReady());
        long paused = player(details).getCurrentPosition();
        // The position at the pause is then checked to stay put through another second.
        assertTrue(paused >= 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(paused, player(details).getCurrentPosition());

        // 20 s steps are clamped to the 4 s video.
        tap(details.findViewById(R.id.button_forward));
        // From a paused position near 1000 ms, +20 s gives about 21000, clamped to 4000. Backward
        // from 4000 gives -16000, clamped to 0.
        assertEquals(4000, seekBar.getProgress());
        assertEquals(4000, player(details).getCurrentPosition());
        tap(details.findViewById(R.id.button_backward));
        assertEquals(0, seekBar.getProgress());
        assertEquals(0, player(details).getCurrentPosition());

        tap(details.findViewById(R.id.button_next));
        AppTestSupport.waitFor("lesson 112", () -> SimpleExoPlayer.getLastOpenedUri().toString().contains("/112.mp4"));
        tap(details.findViewById(R.id.button_previous));
        AppTestSupport.waitFor("lesson 111", () -> SimpleExoPlayer.getLastOpenedUri().toString().contains("/111.mp4"));
        waitForPlayerReady(details);
        // After Previous the lesson starts playing by itself once ready.
        assertTrue(player(details).getPlayWhenReady());

        // At the end of a lesson the next one plays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        AppTestSupport.waitFor("lesson 112 after the end", () -> SimpleExoPlayer.getLastOpenedUri().toString().contains("/112.mp4"));
        AppTestSupport.waitFor("playing", () -> player(details).getPlayWhenReady());
        assertEquals("Saisir des données", text(details, R.id.video_textview_title));
        // The next lesson has its own length: the seek bar, the total time and the 20 s step.
        waitForPlayerReady(details);
        assertEquals("00:04", text(details, R.id.video_text_view_total_time));
        // Play, then forward, must land on 4000 again, which shows the clamp uses this lesson's
        // own length.
        tap(details.findViewById(R.id.play_button));
        tap(details.findViewById(R.id.button_forward));
        assertEquals(4000, player(details).getCurrentPosition());
    }

    @Test
    public void speedAndQualityChangeThePlayback() {
        AppTestSupport.logIn();
        CourseDetailsActivity details = openFromHome(AppTestSupport.startAppUntil(HomeActivity.class), BASICS);
        waitForPlayerReady(details);
        tap(details.findViewById(R.id.play_button));
        AppTestSupport.waitFor("playing", () -> player(details).getPlayWhenReady());

        // select finds the item equal to the label, sets it and idles the looper so the speed
        // listener runs.
        select(details.findViewById(R.id.video_spinner_speed), "1.5x");
        long before = player(details).getCurrentPosition();
        long start = SystemClock.uptimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The position gain must equal the clock time passed times 1.5, within 1 ms; for example
        // 1000 ms of clock give 1500 ms of video.
        assertEquals((SystemClock.uptimeMillis() - start) * 1.5, player(details).getCurrentPosition() - before, 1);

        long atChange = player(details).getCurrentPosition();
        // Changing quality reopens the same lesson with quality=hd.
        select(details.findViewById(R.id.video_spinner_quality), "HD");
        AppTestSupport.waitFor("lesson 111 in HD", () -> SimpleExoPlayer.getLastOpenedUri().toString().endsWith("111.mp4?quality=hd"));
        AppTestSupport.waitFor("playing again", () -> player(details).getPlayWhenReady() && player(details).getDuration() > 0);
        // Playback resumes at or after the position reached before the change, not from the start.
        assertTrue(player(details).getCurrentPosition() >= atChange);
        // The speed stays with the new source.
        before = player(details).getCurrentPosition();
        start = SystemClock.uptimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals((SystemClock.uptimeMillis() - start) * 1.5, player(details).getCurrentPosition() - before, 1);

        // The next lesson keeps the chosen quality.
        tap(lessonRows(details).get(1));
        AppTestSupport.waitFor("lesson 112 in HD", () -> SimpleExoPlayer.getLastOpenedUri().toString().endsWith("112.mp4?quality=hd"));
    }

    @Test
    public void fullScreenAndBack() {
        AppTestSupport.logIn();
        // keepController is true so that rotate can send configuration changes to this page.
        openFromHome(AppTestSupport.startAppUntil(HomeActivity.class), BASICS, true);
        CourseDetailsActivity details = controller.get();
        waitForPlayerReady(details);

        tap(details.findViewById(R.id.video_fullscreen_btn));
        // The button only requests landscape; Robolectric does not turn the screen itself, so
        // rotate applies the land qualifier and the change.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, details.getRequestedOrientation());
        rotate("land");
        assertEquals(View.GONE, details.findViewById(R.id.course_liked).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.back_button).getVisibility());
        // In landscape the video spans the full screen width.
        assertEquals(details.getResources().getDisplayMetrics().widthPixels, details.findViewById(R.id.video).getLayoutParams().width);

        // The first back leaves full screen and requests portrait instead of finishing the page.
        details.onBackPressed();
        assertFalse(details.isFinishing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, details.getRequestedOrientation());
        rotate("port");
        assertEquals(View.VISIBLE, details.findViewById(R.id.course_liked).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.back_button).getVisibility());
        // A second back, now in portrait, finishes the page.
        details.onBackPressed();
        assertTrue(details.isFinishing());
    }

    @Test
    @Config(qualifiers = "sw800dp-w800dp-h1280dp-port")
    public void tabletHasTabsAndAnimatedFullScreen() {
        AppTestSupport.logIn();
        CourseDetailsActivity details = openFromHome(AppTestSupport.startAppUntil(HomeActivity.class), BASICS);
        TabLayout tabs = details.findViewById(R.id.tabLayoutDetails);
        ViewPager pager = details.findViewById(R.id.pagerDetailsCourse);
        View heart = details.findViewById(R.id.course_liked);

        // The reviews and suggestions tabs come with their data.
        AppTestSupport.waitFor("four tabs", () -> tabs.getTabCount() == 4 && pager.getAdapter().getCount() == 4);
        assertEquals("Plan", tabs.getTabAt(0).getText());
        assertEquals("Description", tabs.getTabAt(1).getText());
        tabs.getTabAt(1).select();
        // Idle lets the tab selection reach the pager before getCurrentItem is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Claire Dubois", text(pager.getChildAt(1), R.id.authorContent).trim());
        // Tab 3 holds the suggestions; hearting PIVOT there must make course 2 the only favourite,
        // since nothing else is liked in this test.
        tabs.getTabAt(3).select();
        tap(heartOf(waitForText(pager, PIVOT)));
        awaitFavourites("2");

        waitForPlayerReady(details);
        View video = details.findViewById(R.id.video);
        tap(details.findViewById(R.id.video_fullscreen_btn));
        assertEquals(View.GONE, heart.getVisibility());
        // 400 ms let the full-screen animation end, after which the video's height equals the
        // screen's.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(details.getResources().getDisplayMetrics().heightPixels, video.getLayoutParams().height);

        details.onBackPressed();
        assertFalse(details.isFinishing());
        assertEquals(View.VISIBLE, heart.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Going back animates the video to 16:9 of the width; for example a 1600 px width gives
        // 900 px.
        assertEquals(details.getResources().getDisplayMetrics().widthPixels * 9 / 16, video.getLayoutParams().height);
    }

    @Test
    public void nextLessonPlaysFromItsStartAndHeaderFollowsOneCourse() {
        AppTestSupport.logIn();
        CourseDetailsActivity details = openFromHome(AppTestSupport.startAppUntil(HomeActivity.class), BASICS);
        waitForPlayerReady(details);

        // Lesson 112 was watched up to 3 s; Next asks for its start.
        LessonManager.updateLocalProgression("112", 3000);
        tap(details.findViewById(R.id.button_next));
        AppTestSupport.waitFor("lesson 112 playing", () -> SimpleExoPlayer.getLastOpenedUri().toString().contains("/112.mp4")
                && player(details).getPlayWhenReady());
        assertTrue(player(details).getCurrentPosition() < 1000);

        // Given another course, the header no longer follows the first one's changes.
        BaseDetailsView header = details.findViewById(R.id.baseDetailsView);
        // The header is rebound to course 5 and its title cleared. A change to course 1 plus an
        // idle must then leave the title empty.
        header.setBaseInfos(CourseManager.findCourseByID("5"));
        TextView title = details.findViewById(R.id.titleCourse);
        title.setText("");
        CourseManager.likeCourseByID(true, "1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", title.getText().toString());
    }

    @Test
    @Config(qualifiers = "sw800dp-w800dp-h1280dp-port")
    public void recycledRecommendedCardShowsItsOwnCourse() {
        AppTestSupport.logIn();
        // Lesson 411 is passed to MyCoursesJobsTest.see and course 4 is liked on Home, so it is
        // the begun and liked course the recycled card must show.
        MyCoursesJobsTest.see("411");
        HomeActivity home = AppTestSupport.startAppUntil(HomeActivity.class);
        tap(heartOf(waitForText(home.getWindow().getDecorView(), "Java pour débutants")));
        awaitFavourites("4");
        CourseDetailsActivity details = openFromHome(home, BASICS);
        TabLayout tabs = details.findViewById(R.id.tabLayoutDetails);
        ViewPager pager = details.findViewById(R.id.pagerDetailsCourse);
        AppTestSupport.waitFor("four tabs", () -> tabs.getTabCount() == 4);
        tabs.getTabAt(3).select();
        waitForText(pager, PIVOT);
        RecyclerView list = pager.findViewById(R.id.recyclerRecommendedCourses);

        // RecyclerView binds the card of course 2, locked and not liked, again for course 4, liked
        // and begun, while a finger is on its heart.
        RecyclerView.ViewHolder card = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(card, 0);
        card.itemView.findViewById(R.id.course_liked).setPressed(true);
        // Position 2 of the adapter is course 4, the course the title check below expects.
        list.getAdapter().bindViewHolder(card, 2);

        assertEquals("Java pour débutants", text(card.itemView, R.id.course_title));
        // Course 2 is still not liked, so rebinding under a pressed heart changed no favourite.
        assertFalse(CourseManager.findCourseByID("2").isLiked());
        assertEquals(View.VISIBLE, card.itemView.findViewById(R.id.course_progression).getVisibility());
        // A begun course shows its progression and hides its price.
        assertEquals(View.GONE, card.itemView.findViewById(R.id.course_price).getVisibility());
    }

    // ---- helpers ----

    private void rotate(String orientation) {
        // The "+" prefix adds the orientation to the current qualifiers instead of replacing them,
        // so the screen size and other qualifiers stay.
        RuntimeEnvironment.setQualifiers("+" + orientation);
        // The new configuration goes to the activity through its controller, as a real rotation
        // would deliver it.
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A first launch lands on the onboarding, whose "skip" opens Home without a user. */
    private static HomeActivity openHomeAsGuest() {
        LoginActivity login = AppTestSupport.startAppUntil(LoginActivity.class);
        // Skipping the onboarding opens Home with no user.
        tap(login.findViewById(R.id.onBoardingSkipButton));
        return AppTestSupport.next(HomeActivity.class);
    }

    private CourseDetailsActivity openFromHome(HomeActivity home, String title) {
        return openFromHome(home, title, false);
    }

    /** Taps the home card of the course with that title and waits for its lessons. */
    private CourseDetailsActivity openFromHome(HomeActivity home, String title, boolean keepController) {
        // cardOf climbs from the title to its card, and the tap goes to the card's selectable
        // view.
        tap(cardOf(waitForText(home.getWindow().getDecorView(), title)).findViewById(R.id.card_selectable_view));
        CourseDetailsActivity details;
        if (keepController) {
            // The started intent is used here; setup creates, starts and resumes the activity, and
            // the controller stays available for rotate.
            controller = Robolectric.buildActivity(CourseDetailsActivity.class, AppTestSupport.nextStartedIntent()).setup();
            details = controller.get();
        } else {
            details = AppTestSupport.next(CourseDetailsActivity.class);
        }
        opened.add(details);
        // Each course opened this way has six lesson rows, so their presence marks the moment the
        // details have loaded.
        AppTestSupport.waitFor("the lessons", () -> lessonRows(details).size() == 6);
        return details;
    }

    /** The course card that holds the view. */
    private static View cardOf(View inCard) {
        View card = inCard;
        // The view itself or the first ancestor whose subtree holds a selectable view is taken as
        // the card.
        while (card.findViewById(R.id.card_selectable_view) == null) {
            card = (View) card.getParent();
        }
        return card;
    }

    private static CheckBox heartOf(View inCard) {
        View card = inCard;
        // Climbs the same way to the first view whose subtree holds a heart, then returns the
        // first heart found in it.
        while (card.findViewById(R.id.course_liked) == null) {
            card = (View) card.getParent();
        }
        return card.findViewById(R.id.course_liked);
    }

    private static void waitForPlayerReady(CourseDetailsActivity details) {
        // Ready means a player exists, its duration is the 4000 ms of the test video, and the seek
        // bar's maximum has been set to match.
        AppTestSupport.waitFor("the player", () -> player(details) != null && player(details).getDuration() == 4000
                && ((SeekBar) details.findViewById(R.id.video_seekbar)).getMax() == 4000);
    }

    private static SimpleExoPlayer player(Activity activity) {
        return ((SimpleExoPlayerView) activity.findViewById(R.id.videoMediaPlayer)).getPlayer();
    }

    private static void select(Spinner spinner, String label) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // Items are compared with equals, so an item matches only if it is a String equal to
            // the label.
            if (label.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                // Idle lets the selection listener run before the caller checks the player.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no " + label);
    }

    private static void assertDialog(String title) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog must exist and still be showing; its title is then looked for as a
        // visible text.
        assertTrue(dialog != null && dialog.isShowing());
        assertNotNull(find(dialog.getWindow().getDecorView(), title));
    }

    private static View dialogButton(String label) {
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
    }

    /**
     * Waits until the server's favourites, and the app's stored copy that it fetches again 800 ms
     * after each change, are these courses.
     */
    private static void awaitFavourites(String... courses) {
        // TreeSets on both sides make order and duplicates irrelevant to the comparison.
        Set<String> wanted = new TreeSet<>(Arrays.asList(courses));
        AppTestSupport.waitFor("the favourites " + wanted, () -> {
            Set<String> server = new TreeSet<>();
            // Every quoted numeric identifier in the favourites answer is taken as a course id.
            Matcher ids = Pattern.compile("\"identifier\":\"(\\d+)\"").matcher(server(UserManager.fetchUserCourses(UserManager.UserCoursesType.FAVORITES)));
            while (ids.find()) {
                server.add(ids.group(1));
            }
            Set<String> stored = new TreeSet<>();
            for (Course course : UserManager.currentUser().getFavorites()) {
                stored.add(course.getIdentifier());
            }
            // Both sets must match, which also covers the app's refetch 800 ms after each change.
            return server.equals(wanted) && stored.equals(wanted);
        });
    }

    private static boolean lessonSeenOnServer(String lesson) {
        // (?s) lets .* cross line breaks, and [^}]* keeps the match inside one JSON object. So
        // {"identifier":"121",...,"seen":true} matches, but a seen flag in a later object does
        // not.
        return server(CourseManager.fetchDetailsForCourseID("1"))
                .matches("(?s).*\"identifier\":\"" + lesson + "\"[^}]*\"seen\":true.*");
    }

    /** What the server answers to the app's own request, for checking the server's state. */
    private static String server(Observable<String> request) {
        AtomicReference<Object> answer = new AtomicReference<>();
        // Both the answer and an error go into the reference; an error becomes its text, so a
        // failed request shows as a non-matching string rather than an exception.
        request.subscribe(answer::set, answer::set);
        AppTestSupport.waitFor("the server", () -> answer.get() != null);
        return String.valueOf(answer.get());
    }

    private static void tap(View view) {
        // The view is pressed during the click, as under a finger, for listeners that check
        // isPressed; idle then runs what the click posted.
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static List<ChapterLessonView> lessonRows(Activity activity) {
        List<ChapterLessonView> rows = new ArrayList<>();
        collect(activity.findViewById(R.id.chapters_layout), rows);
        return rows;
    }

    private static void collect(View view, List<ChapterLessonView> into) {
        // A lesson row is taken whole and not searched inside. The walk is depth-first, so rows
        // come in layout order.
        if (view instanceof ChapterLessonView) {
            into.add((ChapterLessonView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    private static TextView waitForText(View root, String text) {
        TextView[] found = new TextView[1];
        // The match is stored in the array inside the condition, which carries it out of the
        // lambda.
        AppTestSupport.waitFor("\"" + text + "\"", () -> (found[0] = find(root, text)) != null);
        return found[0];
    }

    /** The first shown TextView with exactly that text, or null. */
    private static TextView find(View view, String text) {
        // A hidden view ends the search of its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The text must match exactly; the first match in depth-first order wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
