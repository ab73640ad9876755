/*
 * Robolectric tests that start the app logged in and drive its home screen: tabs, section rows,
 * course and category cards, "see all" links, the session error toast and the offline band. setUp
 * runs before every test and gives each one a new server and a Wi-Fi network, so nothing carries
 * over from an earlier test. Most tests begin with startHome, then click or tap views and check
 * visibilities, counts, the next activity or started intent, toasts, or the views held by the
 * window manager. The texts helper flattens a view tree into its visible, non-empty strings, and
 * most waits and assertions are built on it.
 */
package com.elvavia.android2;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.elvavia.android2.Business.Managers.SearchManager;
import com.elvavia.android2.Model.Course;
import com.elvavia.android2.UI.Activities.Categories.CategoriesActivity;
import com.elvavia.android2.UI.Activities.CourseDetails.CourseDetailsActivity;
import com.elvavia.android2.UI.Activities.Home.HomeActivity;
import com.elvavia.android2.UI.Activities.Search.ResultsActivity;
import com.elvavia.android2.UI.Adapters.Home.SectionDetailsAdapter;
import com.elvavia.android2.UI.Adapters.Home.SectionsAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * J10 to J13 and J58: the home tabs, the home sections and categories, and the offline band, from
 * the app's start on the stand-in server.
 */
@RunWith(AppTestRunner.class)
public class HomeJobsTest {

    @Before
    public void setUp() {
        // Earlier activities are cleared first, so that activities left by a previous test are not
        // the ones the next and nextStartedIntent calls find.
        AppTestSupport.forgetEarlierActivities();
        AppTestSupport.freshServer();
        // Wi-Fi is the starting state that the offline test relies on: its first broadcast must
        // leave no band.
        AppTestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
    }

    /** Logs in, boots the app to the home tab and waits for the server's sections. */
    static HomeActivity startHome() {
        // Logging in comes before the start, so the app lands on HomeActivity with a user and the
        // toolbar can greet them by name.
        AppTestSupport.logIn();
        HomeActivity home = AppTestSupport.startAppUntil(HomeActivity.class);
        // The rows are filled from the server's answer, so the tests wait for a section text
        // before reading rows or adapters.
        AppTestSupport.waitFor("the home sections", () -> texts(home.findViewById(R.id.homeView)).contains("populaires"));
        return home;
    }

    @Test
    public void bottomBarSwitchesTabs() {
        HomeActivity home = startHome();
        AHBottomNavigation bar = home.findViewById(R.id.bottom_navigation);
        // Indexed like the bar's positions: 0 is home, 1 search, 2 courses and 3 account.
        int[] tabs = {R.id.homeView, R.id.searchView, R.id.coursesView, R.id.accountParentView};

        // The order 1, 2, 3, 0 makes every click change the tab and ends back on home; clicking 0
        // first would only re-select the tab already shown.
        for (int position : new int[]{1, 2, 3, 0}) {
            bar.getViewAtPosition(position).performClick();
            AppTestSupport.waitFor("the tab", () -> true);
            assertEquals(position, bar.getCurrentItem());
            // Exactly one tab view may be visible; at position 2, for example, views 0, 1 and 3
            // must be GONE and view 2 VISIBLE.
            for (int i = 0; i < tabs.length; i++) {
                assertEquals("tab " + position + ", view " + i, i == position ? View.VISIBLE : View.GONE,
                        home.findViewById(tabs[i]).getVisibility());
            }
        }

        // The viewToShow extra opens another tab, and Back goes to the shown tab view first: the
        // search field keeps its focus until a first Back takes it away.
        HomeActivity search = (HomeActivity) AppTestSupport.launch(new Intent(home, HomeActivity.class)
                .putExtra(HomeActivity.VIEWTOSHOW, HomeActivity.TabSearch));
        // Launched with TabSearch in the viewToShow extra, the new screen shows search rather than
        // the home tab.
        assertEquals(View.VISIBLE, search.findViewById(R.id.searchView).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.homeView).getVisibility());
        View field = search.findViewById(R.id.search_edit_text);
        // The field is focused by hand so that the first Back has a focus to clear.
        field.requestFocus();
        search.onBackPressed();
        assertFalse(field.isFocused());
        assertFalse(search.isFinishing());
        search.onBackPressed();
        assertTrue(search.isFinishing());
    }

    @Test
    public void homeShowsSectionsAndOpensACourse() {
        HomeActivity home = startHome();
        assertEquals("Bonjour Anne", ((TextView) home.findViewById(R.id.toolbarHomeTitle)).getText().toString());

        // Sections in the server's order, each with its courses; the categories row comes last.
        RecyclerView sections = home.findViewById(R.id.homeRecyclerView);
        // Four rows: the three server sections read later (Nouveautés, Populaires, Recommandées)
        // plus the categories row at position 3.
        assertEquals(4, sections.getAdapter().getItemCount());
        List<String> shown = texts(sections);
        // The message prints every collected text, so a failure shows the order that was actually
        // laid out.
        assertTrue(shown.toString(), shown.indexOf("recentes") < shown.indexOf("populaires"));
        RecyclerView first = sections.getChildAt(0).findViewById(R.id.row_section_recyclerView);
        // The first section's inner list holds six course cards, and child 0 is the first of them.
        assertEquals(6, first.getAdapter().getItemCount());
        View card = first.getChildAt(0);
        assertEquals("Java : programmation objet", ((TextView) card.findViewById(R.id.course_title)).getText().toString());

        // The first section has headline-sized cards.
        assertEquals(home.getResources().getDimension(R.dimen.home_section_headline_height), sections.getChildAt(0).getLayoutParams().height, 1);

        // The click goes to the card's selectable view, which is the view expected to open the
        // course.
        card.findViewById(R.id.card_selectable_view).performClick();
        CourseDetailsActivity details = AppTestSupport.next(CourseDetailsActivity.class);
        // The course id travels as a String extra, "5" for this first card.
        assertEquals("5", details.getIntent().getStringExtra("courseId"));
        // The title comes from the details screen's own load, so the test waits for it in the
        // whole window.
        AppTestSupport.waitFor("the course", () -> texts(details.getWindow().getDecorView()).contains("Java : programmation objet"));
    }

    @Test
    public void recycledCardAndMissingSectionsShowRight() {
        AppTestSupport.logIn();
        MyCoursesJobsTest.see("111", "112", "113", "121", "122", "123");
        HomeActivity home = startHome();
        RecyclerView sections = home.findViewById(R.id.homeRecyclerView);
        RecyclerView first = sections.getChildAt(0).findViewById(R.id.row_section_recyclerView);
        SectionDetailsAdapter adapter = (SectionDetailsAdapter) first.getAdapter();
        // The identifiers are collected in adapter order, so indexOf turns a course id into its
        // adapter position.
        List<String> ids = new ArrayList<>();
        for (Course course : adapter.mCourses) {
            ids.add(course.getIdentifier());
        }

        // RecyclerView binds the card of the finished course 1 again for course 2, locked, at 0 %.
        RecyclerView.ViewHolder card = adapter.createViewHolder(first, 0);
        // Course 1 is bound first so the card carries finished-course state; binding course 2 must
        // then reset it: the attestation is hidden and the price shown again.
        adapter.bindViewHolder(card, ids.indexOf("1"));
        adapter.bindViewHolder(card, ids.indexOf("2"));
        assertEquals(View.GONE, card.itemView.findViewById(R.id.course_attestation).getVisibility());
        assertEquals(View.VISIBLE, card.itemView.findViewById(R.id.course_price).getVisibility());

        // Without sections the list has its categories row alone.
        sections.setAdapter(new SectionsAdapter(home, null));
        AppTestSupport.waitFor("the categories row", () -> texts(sections).contains("Catégories"));
    }

    @Test
    public void homeErrorIsShownAsAToast() {
        HomeActivity home = startHome();
        // The stand-in forgets the token, so the home call of a new home screen fails.
        StubServer.reset();
        AppTestSupport.launch(new Intent(home, HomeActivity.class));
        AppTestSupport.waitFor("the error", () -> ShadowToast.getLatestToast() != null);
        // The refusal reaches the user as the session-expired toast, not as a new screen.
        assertEquals("Votre session a expirée. Veuillez vous reconnecter", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void seeAllOfASectionOpensResultsWithItsSort() {
        HomeActivity home = startHome();
        RecyclerView sections = home.findViewById(R.id.homeRecyclerView);
        // Parallel arrays indexed by section position 0 to 2: the title, sort and canFilter extras
        // that each "see all" link must send.
        String[] titles = {"Nouveautés", "Populaires", "Recommandées"};
        SearchManager.SortType[] sorts = {SearchManager.SortType.NONE, SearchManager.SortType.POPULAR, SearchManager.SortType.NONE};
        // getBooleanExtra is read with a default of true below, so the first two sections must
        // send false explicitly for their checks to pass.
        boolean[] spinner = {false, false, true};
        for (int i = 0; i < 3; i++) {
            // findViewHolderForAdapterPosition returns null for rows that are not laid out, so
            // each row is scrolled into view first.
            sections.scrollToPosition(i);
            AppTestSupport.waitFor("the row", () -> true);
            sectionRow(sections, i).findViewById(R.id.row_section_see_all).performClick();
            Intent intent = AppTestSupport.nextStartedIntent();
            assertEquals(ResultsActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(titles[i], intent.getStringExtra("title"));
            assertEquals(sorts[i], intent.getSerializableExtra("sort"));
            assertEquals(spinner[i], intent.getBooleanExtra("canFilter", true));
        }

        // "Populaires" lists the most viewed first, without the sort spinner.
        sectionRow(sections, 1).findViewById(R.id.row_section_see_all).performClick();
        ResultsActivity results = AppTestSupport.next(ResultsActivity.class);
        List<String> courses = SearchJobsTest.resultTitles(results);
        // Sorted most-viewed first: "Java pour débutants" at 0 and "Traitement de texte avancé" as
        // the sixth.
        assertEquals("Java pour débutants", courses.get(0));
        assertEquals("Traitement de texte avancé", courses.get(5));
        // With a fixed sort the results screen hides its sort button.
        assertEquals(View.GONE, results.findViewById(R.id.buttonSort).getVisibility());
    }

    @Test
    public void categoriesRowAndScreenOpenACategory() {
        HomeActivity home = startHome();
        RecyclerView sections = home.findViewById(R.id.homeRecyclerView);
        // The categories row sits last, at position 3, so it is scrolled to and waited for before
        // it is read.
        sections.scrollToPosition(3);
        AppTestSupport.waitFor("the categories row", () -> sectionRow(sections, 3) != null);
        View row = sectionRow(sections, 3);
        assertEquals("Catégories", ((TextView) row.findViewById(R.id.row_section_title)).getText().toString());
        RecyclerView cards = row.findViewById(R.id.row_section_recyclerView);
        // Each card adds only its name to texts, so the list is the three category names in card
        // order.
        assertEquals(Arrays.asList("Bureautique", "Développement", "Graphisme"), texts(cards));

        // A card of the row lists that category's courses.
        cards.getChildAt(1).findViewById(R.id.category_home_imageview_background).performClick();
        ResultsActivity results = AppTestSupport.next(ResultsActivity.class);
        assertEquals("Développement", ((TextView) results.findViewById(R.id.toolbarResultsTitle)).getText().toString());
        assertEquals(Arrays.asList("Java : programmation objet", "Java pour débutants"), SearchJobsTest.resultTitles(results));

        // "See all" opens the grid of every category; a tap there lists that category too.
        row.findViewById(R.id.row_section_see_all).performClick();
        CategoriesActivity categories = AppTestSupport.next(CategoriesActivity.class);
        RecyclerView grid = categories.findViewById(R.id.categories_recyclerView);
        assertEquals(3, grid.getAdapter().getItemCount());
        // The grid's window shows only the toolbar title and the three names, in layout order.
        assertEquals(Arrays.asList("Catégories", "Bureautique", "Développement", "Graphisme"),
                texts(categories.getWindow().getDecorView()));
        // Position 2 is the third category, Graphisme, which is sent as idType "3" with the
        // CATEGORY search type.
        tap(grid, 2);
        Intent intent = AppTestSupport.nextStartedIntent();
        assertEquals(ResultsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("3", intent.getStringExtra("idType"));
        assertEquals(SearchManager.SearchType.CATEGORY, intent.getSerializableExtra("type"));
        assertEquals("Graphisme", intent.getStringExtra("title"));
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void tabletShowsGrids() {
        HomeActivity home = startHome();
        RecyclerView sections = home.findViewById(R.id.homeRecyclerView);
        sections.scrollToPosition(3);
        AppTestSupport.waitFor("the categories row", () -> sectionRow(sections, 3) != null);
        View row = sectionRow(sections, 3);
        // On a tablet the categories row has no "see all" link and lays its cards out as a grid of
        // 2 spans.
        assertEquals(View.GONE, row.findViewById(R.id.row_section_see_all).getVisibility());
        RecyclerView cards = row.findViewById(R.id.row_section_recyclerView);
        assertEquals(2, ((GridLayoutManager) cards.getLayoutManager()).getSpanCount());

        // Results come as a grid of as many 160dp cards as the width holds.
        sections.scrollToPosition(0);
        AppTestSupport.waitFor("the first row", () -> sectionRow(sections, 0) != null);
        sectionRow(sections, 0).findViewById(R.id.row_section_see_all).performClick();
        ResultsActivity results = AppTestSupport.next(ResultsActivity.class);
        assertEquals(6, SearchJobsTest.resultTitles(results).size());
        RecyclerView list = results.findViewById(R.id.resultsRecyclerView);
        // The results grid takes as many 160dp columns as fit: 1280 / 160 = 8 spans.
        assertEquals(8, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        // Six results fit in those 8 columns, so the first and the sixth share one row and one
        // top.
        assertEquals(list.getChildAt(0).getTop(), list.getChildAt(5).getTop());
    }

    @Test
    public void offlineBandFollowsTheNetwork() {
        HomeActivity home = startHome();
        WindowManager windows = (WindowManager) home.getSystemService(Context.WINDOW_SERVICE);
        // On Wi-Fi a connectivity broadcast must leave no band in the window manager.
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppTestSupport.waitFor("the broadcast", () -> true);
        assertNull(band(windows));

        // With no network the broadcast adds the band as a window view, found by its text.
        AppTestSupport.setNetwork(null);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppTestSupport.waitFor("the band", () -> band(windows) != null);
        assertTrue(texts(band(windows)).contains("Pas de connexion internet"));

        // Mobile data counts as connected, so the band is removed again.
        AppTestSupport.setNetwork(ConnectivityManager.TYPE_MOBILE);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppTestSupport.waitFor("the band to go", () -> band(windows) == null);

        // Offline when a screen comes up: the band is put at the bottom of that screen.
        AppTestSupport.setNetwork(null);
        RecyclerView sections = home.findViewById(R.id.homeRecyclerView);
        sectionRow(sections, 0).findViewById(R.id.row_section_see_all).performClick();
        ResultsActivity results = AppTestSupport.next(ResultsActivity.class);
        View band = band((WindowManager) results.getSystemService(Context.WINDOW_SERVICE));
        // The mask keeps only the vertical gravity bits, so a band also centred horizontally still
        // counts as bottom.
        assertEquals(Gravity.BOTTOM, ((WindowManager.LayoutParams) band.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK);
        AppTestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
        results.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppTestSupport.waitFor("the band to go", () -> band(windows) == null);
    }

    /** The offline band among the views added to the window manager, or null. */
    private static View band(WindowManager windows) {
        // Shadow.extract gives Robolectric's ShadowWindowManagerImpl, whose getViews lists the
        // views added through this window manager.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (texts(view).contains("Pas de connexion internet")) {
                return view;
            }
        }
        return null;
    }

    /** The laid-out row of the home list at the adapter position, or null. */
    private static View sectionRow(RecyclerView sections, int position) {
        // The holder is null when the row is not laid out, for example scrolled away or not yet
        // bound.
        RecyclerView.ViewHolder holder = sections.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** A finger's tap on the list's item at the adapter position. */
    static void tap(RecyclerView list, int position) {
        // The item must be laid out, or findViewHolderForAdapterPosition returns null and this
        // throws.
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        // getLeft and getTop are relative to the list, so the tap lands at the item's centre in
        // the list's own coordinates; an item at left 100 with width 200 gets x = 200.
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // DOWN and then UP 50 ms apart, at the same point, make up a click.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppTestSupport.waitFor("the tap", () -> true);
    }

    /** The texts of the visible text views under the view, in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // GONE and INVISIBLE views are skipped with their whole subtree, so text under a hidden
        // parent is never collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // The view's own text is added before its children's, so the list follows the depth-first
        // order of the tree.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
