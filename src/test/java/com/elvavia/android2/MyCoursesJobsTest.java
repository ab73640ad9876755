/*
 * Drives the My courses screen of the home activity end to end under Robolectric. Each test first
 * sets server state through the app's own managers and HTTP client (lesson views, a purchase,
 * favourites), then taps the home's third bottom-bar item, picks a tab page and polls its list
 * until the expected titles appear. The helpers find a pager page by class after tapping its tab,
 * read titles from the laid-out RecyclerView rows, read the blank screen's title, drag a card and
 * confirm the dialog, and block on an Observable's first answer. setUp forgets earlier activities,
 * resets the server and logs in, in that order.
 */
package com.elvavia.android2;

import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.elvavia.android2.Business.Managers.CourseManager;
import com.elvavia.android2.Business.Managers.LessonManager;
import com.elvavia.android2.Business.Managers.UserManager;
import com.elvavia.android2.Business.Network.HTTPClient;
import com.elvavia.android2.UI.Activities.Home.HomeActivity;
import com.elvavia.android2.UI.Views.Courses.CourseBoughtView;
import com.elvavia.android2.UI.Views.Courses.CourseFavoriteView;
import com.elvavia.android2.UI.Views.Courses.CourseInprogressView;
import com.elvavia.android2.UI.Views.Courses.CoursesView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My courses (J39 to J42): the tabs of the home bottom bar's third item, on the stand-in server's
 * user. Server state is made through the calls the app itself makes (updateProgression, purchase,
 * favourites).
 */
@RunWith(AppTestRunner.class)
public class MyCoursesJobsTest {

    /**
     * Titles as the list rows show them; the trailing comments give each course's id and lesson
     * ids, which is how see() calls pick a course.
     */
    static final String EXCEL = "Tableur : les bases";          // course 1, lessons 111..123
    static final String PIVOT = "Tableur : tableaux croisés dynamiques"; // course 2
    static final String JAVA = "Java pour débutants";           // course 4, lessons 411..423
    static final String PHOTO = "Retouche photo essentielle";   // course 6, lessons 611..623

    /**
     * Runs before each test, so every test starts from the same server state with the user logged
     * in.
     */
    @Before
    public void setUp() {
        AppTestSupport.forgetEarlierActivities();
        AppTestSupport.freshServer();
        AppTestSupport.logIn();
    }

    @Test
    public void j39InProgressListedAndFinishedApart() {
        // The six lessons of course 1 make it a finished course here, while the single lesson 411
        // leaves course 4 in progress, so the first wait expects JAVA alone.
        see("111", "112", "113", "121", "122", "123", "411");
        CourseInprogressView page = page(openMyCourses(), CourseInprogressView.class);

        AppTestSupport.waitFor("the in-progress list", () -> titles(page).equals(Collections.singletonList(JAVA)));
        // A click on the page's root layout brings the finished courses into the list, after the
        // in-progress one, giving JAVA then EXCEL.
        page.findViewById(R.id.rootLayout).performClick();
        AppTestSupport.waitFor("the finished courses", () -> titles(page).equals(Arrays.asList(JAVA, EXCEL)));
    }

    @Test
    public void j40RemovedCourseLeavesMyCoursesOnTheServer() throws InterruptedException {
        // One lesson each of courses 4 and 6 puts both in progress, so row 0 is JAVA and row 1 is
        // PHOTO.
        see("411", "611");
        CourseInprogressView page = page(openMyCourses(), CourseInprogressView.class);
        AppTestSupport.waitFor("the in-progress list", () -> titles(page).equals(Arrays.asList(JAVA, PHOTO)));

        // Offline, the removal fails without a crash and the course stays listed.
        AtomicReference<Throwable> crash = new AtomicReference<>();
        // The thread's own handler is saved and put back afterwards; in between, any uncaught
        // exception lands in crash instead of ending the run.
        Thread.UncaughtExceptionHandler handler = Thread.currentThread().getUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crash.set(e));
        AppTestSupport.setNetwork(null);
        swipeAndConfirm(page, 0);
        // The sleep and the idle give the failing request time to return and its callbacks time to
        // run on the main looper before the handler is restored.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.currentThread().setUncaughtExceptionHandler(handler);
        assertNull(crash.get());
        assertEquals(Arrays.asList(JAVA, PHOTO), titles(page));
        AppTestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);

        // With the network back the same removal of row 0, JAVA, goes through.
        swipeAndConfirm(page, 0);

        AppTestSupport.waitFor("the list without the course", () -> titles(page).equals(Collections.singletonList(PHOTO)));
        // Reads the server's list directly, so the check does not depend on the screen; the answer
        // is raw text, hence the contains checks.
        String mine = await(UserManager.fetchUserCourses(UserManager.UserCoursesType.MY_COURSES));
        assertTrue(mine.contains(PHOTO) && !mine.contains(JAVA));
    }

    @Test
    public void j41BoughtTabListsThePurchases() {
        // Buys course 2 (PIVOT) through the app's purchase call before the screen is opened, so
        // the bought tab has one row.
        await(CourseManager.purchase("2"));
        CourseBoughtView page = page(openMyCourses(), CourseBoughtView.class);

        AppTestSupport.waitFor("the bought list", () -> titles(page).equals(Collections.singletonList(PIVOT)));
        ViewGroup list = page.findViewById(R.id.recyclerView);
        long t = SystemClock.uptimeMillis();
        // A down and an up at (60, 40), 50 ms apart, tap the first and only row through the list's
        // own touch handling; the details intent must carry course id 2.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 60, 40, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 60, 40, 0));
        assertEquals("2", AppTestSupport.nextStartedIntent().getStringExtra("courseId"));
    }

    @Test
    public void emptyListsShowTheirBlankScreens() {
        // Nothing is set on the server, so both pages show their blank screens with their own
        // titles.
        CoursesView courses = openMyCourses();

        assertEquals("Aucun cours en cours", blankTitle(page(courses, CourseInprogressView.class)));
        assertEquals("Aucun achat", blankTitle(page(courses, CourseBoughtView.class)));
    }

    @Test
    public void j42RemovedFavouriteLeavesTheServer() {
        HomeActivity home = AppTestSupport.startAppUntil(HomeActivity.class);
        // Waits until the home screen has stored course 4 before favouriting it, as the favourite
        // helper below also does.
        AppTestSupport.waitFor("the home's courses", () -> CourseManager.findCourseByID("4") != null);
        AtomicReference<String> done = new AtomicReference<>();
        // String.valueOf turns a null error into "null", so done is set on success as well as on
        // failure and the wait ends either way.
        UserManager.addToFavorites("4", error -> done.set(String.valueOf(error)));
        AppTestSupport.waitFor("the favourite", () -> done.get() != null);
        CourseFavoriteView page = page(myCourses(home), CourseFavoriteView.class);
        AppTestSupport.waitFor("the favourites", () -> titles(page).equals(Collections.singletonList(JAVA)));

        swipeAndConfirm(page, 0);

        AppTestSupport.waitFor("the blank screen", () -> "Aucun favori".equals(blankTitle(page)));
        // The server answers an empty favourites list with the text [].
        assertEquals("[]", await(UserManager.fetchUserCourses(UserManager.UserCoursesType.FAVORITES)));
    }

    @Test
    public void recycledRowLeavesTheLikeOfItsFormerCourse() {
        see("411", "611");
        HomeActivity home = AppTestSupport.startAppUntil(HomeActivity.class);
        // Course 4 is liked and course 6 is not, which the last assertion relies on.
        favourite("4");
        CourseInprogressView page = page(myCourses(home), CourseInprogressView.class);
        AppTestSupport.waitFor("the in-progress list", () -> titles(page).equals(Arrays.asList(JAVA, PHOTO)));

        // RecyclerView binds the row of PHOTO again for JAVA, liked, while a finger is on its heart.
        RecyclerView list = page.findViewById(R.id.recyclerView);
        // Creates a spare holder of view type 0 outside the list's layout, binds it to position 1
        // (PHOTO), presses its heart, then rebinds it to position 0 (JAVA, liked); course 6 must
        // not become liked through that rebind.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 1);
        row.itemView.findViewById(R.id.course_liked).setPressed(true);
        list.getAdapter().bindViewHolder(row, 0);

        assertFalse(CourseManager.findCourseByID("6").isLiked());
    }

    /** Adds the course, stored by the home screen, to the favourites, as its heart does. */
    private static void favourite(String courseID) {
        // The course must already be stored by the home screen; done ends the wait on success or
        // error alike, as in j42.
        AppTestSupport.waitFor("the home's courses", () -> CourseManager.findCourseByID(courseID) != null);
        AtomicReference<String> done = new AtomicReference<>();
        UserManager.addToFavorites(courseID, error -> done.set(String.valueOf(error)));
        AppTestSupport.waitFor("the favourite", () -> done.get() != null);
    }

    /** Drags the row's card to the left, as a finger would, and confirms the dialog it opens. */
    static void swipeAndConfirm(View page, int row) {
        ViewGroup list = page.findViewById(R.id.recyclerView);
        // getChildAt counts laid-out children, so row is a visible row index rather than an
        // adapter position.
        View card = list.getChildAt(row).findViewById(R.id.cardView);
        long t = SystemClock.uptimeMillis();
        // Down at two thirds of the card's width, then a move and an up at x = 10 within 100 ms,
        // is a leftward drag across the card.
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, card.getWidth() * 2 / 3, 20, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 20, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 20, 0));
        // Each poll advances the main looper by 20 ms so the swipe's follow-up work can run and
        // the confirmation dialog can appear.
        AppTestSupport.waitFor("the dialog", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return ShadowDialog.getLatestDialog() instanceof AlertDialog;
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Waits for the call's first answer, which it returns; fails on an error. */
    static String await(Observable<String> call) {
        // Null answers become an empty string so the non-null wait also ends for them; an error
        // goes in the same slot and is told apart by its type afterwards.
        AtomicReference<Object> result = new AtomicReference<>();
        // first() keeps only the first item, so a call that keeps emitting still ends the wait.
        call.first().subscribe(s -> result.set(s == null ? "" : s), e -> result.set(e));
        AppTestSupport.waitFor("the server's answer", () -> result.get() != null);
        if (result.get() instanceof Throwable) {
            throw new AssertionError("call failed", (Throwable) result.get());
        }
        return (String) result.get();
    }

    /** Tells the server that the user saw these lessons, as the player does. */
    static void see(String... lessonIDs) {
        for (String id : lessonIDs) {
            // One GET per lesson, built by putting the id in place of the placeholder of the app's
            // progression URL; each is awaited before the next, so the server sees them in order.
            await(HTTPClient.getInstance().get(LessonManager.updateProgressionURL.replace(LessonManager.lessonIDPlaceholder, id)));
        }
    }

    /** Boots the app to its home screen and opens My courses. */
    static CoursesView openMyCourses() {
        return myCourses(AppTestSupport.startAppUntil(HomeActivity.class));
    }

    /** Taps the My courses item of the home's bottom bar. */
    static CoursesView myCourses(HomeActivity home) {
        AHBottomNavigation bar = home.findViewById(R.id.bottom_navigation);
        // Position 2 is the bar's third item; the page is then found by its id in the home
        // activity.
        bar.getViewAtPosition(2).performClick();
        return home.findViewById(R.id.coursesView);
    }

    /** The page of the given type, after a tap on its tab. */
    static <T extends View> T page(CoursesView courses, Class<T> type) {
        ViewPager pager = courses.findViewById(R.id.pager);
        TabLayout tabs = courses.findViewById(R.id.tabLayout);
        // order lists the tabs left to right, and the tab strip is the TabLayout's first child, so
        // the type's simple name picks the tab; e.g. CourseBoughtView gives index 2.
        String[] order = {"CourseInprogressView", "CourseDownloadedView", "CourseBoughtView", "CourseFavoriteView"};
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(Arrays.asList(order).indexOf(type.getSimpleName())).performClick();
        // find is polled until the pager holds a child of that type, then called once more for the
        // result.
        AppTestSupport.waitFor("the page", () -> find(pager, type) != null);
        return find(pager, type);
    }

    /**
     * Looks only at the group's direct children and returns the first of the given type, or null.
     */
    private static <T extends View> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) {
                return type.cast(group.getChildAt(i));
            }
        }
        return null;
    }

    /** The title of the page's blank screen, or null while its list shows. */
    static String blankTitle(View page) {
        // The blank screen's visibility decides; any state other than VISIBLE gives null.
        return page.findViewById(R.id.blankScreen).getVisibility() == View.VISIBLE
                ? ((TextView) page.findViewById(R.id.blankTitle)).getText().toString() : null;
    }

    /** The course titles shown by the page's list, top to bottom. */
    static List<String> titles(View page) {
        ViewGroup list = page.findViewById(R.id.recyclerView);
        List<String> titles = new ArrayList<>();
        // A hidden list gives an empty result, so a wait for no titles also ends while the blank
        // screen shows.
        if (list.getVisibility() != View.VISIBLE) {
            return titles;
        }
        // Only laid-out rows are read, so rows scrolled out of view are missing; children without
        // a course_title view are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.course_title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }
}
