/*
 * Tests the home activity's search tab and ResultsActivity against StubServer's catalogue with
 * Wi-Fi on: free-text search, its stored history, browsing by product, editor and category, the
 * whole catalogue, sorting and paged loading. startSearch boots the home screen and taps the
 * search tab; search types text and sends Enter; each started results screen is taken with
 * AppTestSupport.next and read through its RecyclerView. The results list updates with a delay, so
 * the helpers advance the main looper by 600 ms (settle) while polling, and titles scrolls row by
 * row to read every adapter position.
 */
package com.elvavia.android2;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.elvavia.android2.Business.Managers.HistoryManager;
import com.elvavia.android2.Business.Managers.SearchManager;
import com.elvavia.android2.UI.Activities.Home.HomeActivity;
import com.elvavia.android2.UI.Activities.Search.ResultsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J14 to J18: keyword search, its history, browsing the catalogue and the results screen, from
 * the app's start on the stand-in server.
 */
@RunWith(AppTestRunner.class)
public class SearchJobsTest {

    @Before
    public void setUp() {
        AppTestSupport.forgetEarlierActivities();
        AppTestSupport.freshServer();
        // Wi-Fi is set for every test because some tests turn the network off.
        AppTestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
    }

    /** Boots the app to the home tab and taps the Search tab. */
    private static HomeActivity startSearch() {
        HomeActivity home = HomeJobsTest.startHome();
        ((AHBottomNavigation) home.findViewById(R.id.bottom_navigation)).getViewAtPosition(HomeActivity.TabSearch).performClick();
        // The search view becomes visible once the tab is shown.
        AppTestSupport.waitFor("the search tab", () -> home.findViewById(R.id.searchView).getVisibility() == View.VISIBLE);
        return home;
    }

    /** Types the text in the search field and presses Enter. */
    private static void search(HomeActivity home, String text) {
        EditText field = home.findViewById(R.id.search_edit_text);
        // The field is focused, filled, then sent a single Enter key-down, which starts the
        // search.
        field.requestFocus();
        field.setText(text);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void keywordSearchListsMatches() {
        HomeActivity home = startSearch();
        search(home, "tableur");
        ResultsActivity results = AppTestSupport.next(ResultsActivity.class);
        assertEquals("tableur", text(results, R.id.toolbarResultsTitle));
        // Both courses whose title holds "tableur" match, in the order the server returns them.
        assertEquals(Arrays.asList("Tableur : tableaux croisés dynamiques", "Tableur : les bases"), resultTitles(results));
        assertEquals("2 résultat(s)", text(results, R.id.countResults));

        // A tap on a result opens its details.
        RecyclerView list = results.findViewById(R.id.resultsRecyclerView);
        // Row 1 is "Tableur : les bases", course 1, whose card opens the details with that id.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cardView).performClick();
        Intent details = AppTestSupport.nextStartedIntent();
        assertEquals("1", details.getStringExtra("courseId"));

        // A second search from the same home screen opens a new results screen.
        search(home, "zzz");
        ResultsActivity none = AppTestSupport.next(ResultsActivity.class);
        waitForResults(none);
        assertEquals(View.VISIBLE, none.findViewById(R.id.blankScreen).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.resultsView).getVisibility());
        assertEquals("Aucun résultat", text(none, R.id.blankTitle));
        assertEquals("Essayez avec d'autres mots-clés.", text(none, R.id.blankMessage));
    }

    @Test
    public void blankSearchSearchesNothing() {
        HomeActivity home = startSearch();
        search(home, "   ");
        // A condition true at once still lets waitFor run the main looper, so the Enter key's
        // handling has happened before the checks.
        AppTestSupport.waitFor("the key", () -> true);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // A blank term clears the field and is not stored in the history.
        assertEquals("", text(home, R.id.search_edit_text));
        assertEquals(0, HistoryManager.getAllHistory().size());
    }

    @Test
    public void historyRepeatsAndClears() {
        HomeActivity home = startSearch();
        search(home, "java");
        // Each search starts a results screen; taking the intents keeps the later checks on new
        // ones only.
        AppTestSupport.nextStartedIntent();
        search(home, "tableur");
        AppTestSupport.nextStartedIntent();

        // Focusing the field shows the history in place of the catalogue, newest first.
        EditText field = home.findViewById(R.id.search_edit_text);
        field.requestFocus();
        AppTestSupport.waitFor("the history", () -> home.findViewById(R.id.layoutHistory).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.layoutCatalog).getVisibility());
        RecyclerView history = home.findViewById(R.id.recyclerHystory);
        // Two stored terms plus the clear row give three rows.
        AppTestSupport.waitFor("the rows", () -> HomeJobsTest.texts(history).size() == 3);
        assertEquals(Arrays.asList("tableur", "java", "Effacer l'historique"), HomeJobsTest.texts(history));

        // A row searches its term again without storing it twice.
        HomeJobsTest.tap(history, 1);
        Intent again = AppTestSupport.nextStartedIntent();
        // The term travels as the idType extra with TEXT as the search type.
        assertEquals("java", again.getStringExtra("idType"));
        assertEquals(SearchManager.SearchType.TEXT, again.getSerializableExtra("type"));
        // A repeated term is not stored again, so the history keeps two entries.
        assertEquals(2, HistoryManager.getAllHistory().size());

        // The last row clears it all.
        HomeJobsTest.tap(history, 2);
        AppTestSupport.waitFor("the empty history", () -> HomeJobsTest.texts(history).isEmpty());
        assertEquals(0, HistoryManager.getAllHistory().size());

        // Cancel gives the catalogue back.
        home.findViewById(R.id.search_cancel).performClick();
        // (ButterKnife takes clicks again, app-wide, once the main looper runs.)
        AppTestSupport.waitFor("the click", () -> true);
        assertEquals(View.VISIBLE, home.findViewById(R.id.layoutCatalog).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.layoutHistory).getVisibility());
    }

    @Test
    public void browsingByCategoryProductOrEditorOpensItsResults() {
        HomeActivity home = startSearch();
        ExpandableListView categories = home.findViewById(R.id.categoriesExpandableList);
        ExpandableListView products = home.findViewById(R.id.productsExpandableList);
        ExpandableListView editors = home.findViewById(R.id.editorsExpandableList);
        // The catalogue layout shows the three group headers and the see-all entry.
        assertEquals(Arrays.asList("Catégories", "Produits", "Éditeurs", "Voir tout le catalogue"),
                HomeJobsTest.texts(home.findViewById(R.id.layoutCatalog)));

        // Opening one list hides the other two; Back closes it again.
        openGroup(products);
        assertEquals(View.GONE, categories.getVisibility());
        assertEquals(View.GONE, editors.getVisibility());
        // The opened products list shows its header followed by its children.
        assertEquals(Arrays.asList("Produits", "Java", "Retouche photo", "Tableur", "Traitement de texte"),
                HomeJobsTest.texts(home.findViewById(R.id.layoutCatalog)));
        home.onBackPressed();
        assertEquals(View.VISIBLE, categories.getVisibility());
        assertEquals(View.VISIBLE, editors.getVisibility());

        // The three arrays pair by index: products with "Java", editors with "Studio Nova",
        // categories with "Bureautique", each with its expected result titles.
        String[] children = {"Java", "Studio Nova", "Bureautique"};
        List<List<String>> found = Arrays.asList(Arrays.asList("Java : programmation objet", "Java pour débutants"),
                Arrays.asList("Retouche photo essentielle", "Traitement de texte avancé"),
                Arrays.asList("Tableur : tableaux croisés dynamiques", "Tableur : les bases", "Traitement de texte avancé"));
        ExpandableListView[] lists = {products, editors, categories};
        for (int i = 0; i < 3; i++) {
            openGroup(lists[i]);
            clickChild(lists[i], children[i]);
            ResultsActivity results = AppTestSupport.next(ResultsActivity.class);
            assertEquals(children[i], text(results, R.id.toolbarResultsTitle));
            assertEquals(found.get(i), resultTitles(results));
            // Back returns to the home screen before the next list is opened.
            home.onBackPressed();
        }
    }

    @Test
    public void allCatalogueListsEveryCourse() {
        HomeActivity home = startSearch();
        home.findViewById(R.id.seeAll).performClick();
        ResultsActivity results = AppTestSupport.next(ResultsActivity.class);
        assertEquals("Tout le catalogue", text(results, R.id.toolbarResultsTitle));
        // The server's catalogue has six courses.
        assertEquals(6, resultTitles(results).size());
        assertEquals("6 résultat(s)", text(results, R.id.countResults));
    }

    @Test
    public void sortReloadsAndScrollingLoadsTheNextPage() {
        // Twenty copies bring the catalogue to 26 courses, so the first page shows 20 and the next
        // page the 6 others.
        StubServer.addCourseCopies(20);
        HomeActivity home = startSearch();
        home.findViewById(R.id.seeAll).performClick();
        ResultsActivity results = AppTestSupport.next(ResultsActivity.class);
        List<String> recent = resultTitles(results);
        assertEquals(20, recent.size());
        assertEquals("Java : programmation objet", recent.get(0));
        assertEquals("26 résultat(s)", text(results, R.id.countResults));

        // The spinner starts on "most recent"; choosing "most popular" reloads from the start.
        Spinner sort = results.findViewById(R.id.buttonSort);
        assertEquals(2, sort.getSelectedItemPosition());
        // (The real spinner's selection: Robolectric's own also calls the listener at once.)
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            sort.setSelection(1);
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
        // Changing the sort shows the loading dialog before the reload.
        AppTestSupport.waitFor("the loading dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        AppTestSupport.waitFor("the popular list", () -> {
            settle();
            return "Java pour débutants".equals(firstTitle(results));
        });
        // The loading dialog is closed once the popular list is in.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());

        // Scrolling to the end loads the 6 others.
        RecyclerView list = results.findViewById(R.id.resultsRecyclerView);
        // Scrolling far past the end reaches the last row, which shows the bottom progress bar and
        // asks for the next page.
        list.scrollBy(0, 100000);
        assertEquals(View.VISIBLE, results.findViewById(R.id.progressBottom).getVisibility());
        AppTestSupport.waitFor("the next page", () -> {
            settle();
            // 20 rows on the first page plus 6 on the second give 26.
            return list.getAdapter().getItemCount() == 26;
        });
        assertEquals(View.GONE, results.findViewById(R.id.progressBottom).getVisibility());
        list.scrollBy(0, 100000);
        View last = list.getChildAt(list.getChildCount() - 1);
        // The last row is adapter position 25, the 26th course.
        assertEquals(25, list.getChildAdapterPosition(last));
        assertEquals("Traitement de texte avancé", ((TextView) last.findViewById(R.id.course_title)).getText().toString());
    }

    @Test
    public void aFailedPageEndsItsLoaderAndScrollingLoadsItAgain() {
        StubServer.addCourseCopies(20);
        HomeActivity home = startSearch();
        home.findViewById(R.id.seeAll).performClick();
        ResultsActivity results = AppTestSupport.next(ResultsActivity.class);
        assertEquals(20, resultTitles(results).size());

        RecyclerView list = results.findViewById(R.id.resultsRecyclerView);
        // With the network off the next page fails, and its bottom loader must end.
        AppTestSupport.setNetwork(null);
        list.scrollBy(0, 100000);
        settle();
        assertEquals(View.GONE, results.findViewById(R.id.progressBottom).getVisibility());

        AppTestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
        // Scrolling back a little and then to the end again asks for the failed page once more,
        // now online.
        list.scrollBy(0, -100);
        list.scrollBy(0, 100000);
        AppTestSupport.waitFor("the next page", () -> {
            settle();
            return list.getAdapter().getItemCount() == 26;
        });
    }

    private static void openGroup(ExpandableListView list) {
        // The group header is the first laid-out row, clicked at flat position 0 with id 0.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Expanded and laid out with more than its header.
        AppTestSupport.waitFor("the group", () -> list.isGroupExpanded(0) && list.getChildCount() > 1);
    }

    /** Clicks the child row that shows the text. */
    private static void clickChild(ExpandableListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Each laid-out row is read as a TextView; the first whose text matches is clicked.
            if (text.equals(((TextView) row).getText().toString())) {
                // The click position is the row's flat list position: the first visible position
                // plus its index among the laid-out rows.
                list.performItemClick(row, list.getFirstVisiblePosition() + i, 0);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Lets the delayed list update of the results screen run. */
    private static void settle() {
        // 600 ms of main-looper time lets the results screen's delayed list update run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static void waitForResults(ResultsActivity results) {
        AppTestSupport.waitFor("the results", () -> {
            settle();
            // Results are in when the count text is set or the blank screen shows.
            return text(results, R.id.countResults).length() > 0 || results.findViewById(R.id.blankScreen).getVisibility() == View.VISIBLE;
        });
    }

    /** The course titles that the results screen lists, once the first page is in. */
    static List<String> resultTitles(ResultsActivity results) {
        waitForResults(results);
        return titles(results);
    }

    /** Every course title of the results list, read from its rows as they are scrolled into view. */
    private static List<String> titles(ResultsActivity results) {
        RecyclerView list = results.findViewById(R.id.resultsRecyclerView);
        List<String> titles = new ArrayList<>();
        // Reads adapter position titles.size() each turn until every item has a title.
        while (list.getAdapter() != null && titles.size() < list.getAdapter().getItemCount()) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(titles.size());
            if (row == null) {
                // A position not laid out is scrolled to and the looper settled before it is read.
                list.scrollToPosition(titles.size());
                settle();
                row = list.findViewHolderForAdapterPosition(titles.size());
            }
            titles.add(((TextView) row.itemView.findViewById(R.id.course_title)).getText().toString());
        }
        // Scrolls back to the top so later reads of the first row see it.
        list.scrollToPosition(0);
        settle();
        return titles;
    }

    /** The title on the first row of the results list, or null. */
    private static String firstTitle(ResultsActivity results) {
        // Null while row 0 is not laid out, e.g. during a reload.
        RecyclerView.ViewHolder row = ((RecyclerView) results.findViewById(R.id.resultsRecyclerView)).findViewHolderForAdapterPosition(0);
        return row == null ? null : ((TextView) row.itemView.findViewById(R.id.course_title)).getText().toString();
    }

    private static String text(android.app.Activity activity, int id) {
        // Reads the text of the activity's TextView with this id.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
