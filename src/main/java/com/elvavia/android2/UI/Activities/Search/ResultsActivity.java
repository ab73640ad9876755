/*
 * Shows one paged list of course search results. onCreate reads the query id, search type, sort
 * and filter flag from the intent extras. Every load then goes through fetchCourses, which asks
 * SearchManager for one page at the current offset and limit, parses the JSON along the Rx chain
 * and hands the result to ResultsView on the main thread. A sort click resets offset to 0 and
 * fetches again, while a scroll to the bottom moves offset on by limit for as long as more results
 * remain. The listeners and the Rx callbacks share the offset, isLoading, resultsCount and
 * fetchNumber fields.
 */
package com.elvavia.android2.UI.Activities.Search;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elvavia.android2.Business.Managers.CourseManager;
import com.elvavia.android2.Business.Managers.SearchManager;
import com.elvavia.android2.Business.Network.JSONParser;
import com.elvavia.android2.R;
import com.elvavia.android2.UI.Utils.SearchResult;
import com.elvavia.android2.UI.Views.Search.ResultsView;
import com.elvavia.android2.Utils.DialogUtils;
import com.elvavia.android2.Utils.ScreenUtils;
import com.elvavia.android2.Utils.UserDefaults;
import com.crashlytics.android.Crashlytics;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class ResultsActivity extends AppCompatActivity {

    /**
     * These are the keys of the intent extras read in onCreate, except POSTIONFORFILTER, which is
     * a UserDefaults key that receives the ordinal of the starting sort.
     */
    public static final String TITLE = "title";
    public static final String ID_TYPE = "idType";
    public static final String TYPE = "type";
    public static final String SORT = "sort";
    public static final String CANFILTER = "canFilter";
    public static final String POSTIONFORFILTER = "positionForFilter";

    @BindView(R.id.toolbarResultsTitle)
    TextView toolbarResultsTitle;
    @BindView(R.id.resultsView)
    ResultsView resultsView;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.blankScreen)
    View blankScreen;
    @BindView(R.id.blankTitle)
    TextView blankTitle;
    @BindView(R.id.blankMessage)
    TextView blankMessage;

    /**
     * Start index of the page last requested; updateRecycler is told whether it equals 0, which
     * marks the first page.
     */
    public int offset = 0;
    /**
     * Page size: with 20, the pages start at offsets 0, 20, 40 and so on.
     */
    public int limit = 20;
    public boolean isLoading = false;
    private String id;
    private SearchManager.SearchType type;
    private SearchManager.SortType sortType;
    /**
     * Total match count from the latest answer; loadNextPage compares it with offset + limit to
     * decide whether another page exists.
     */
    private int resultsCount = 0;
    /**
     * Passed through unchanged to ResultsView.updateRecycler, and stays true when the CANFILTER
     * extra is absent.
     */
    private boolean canFilter = true;
    /** Numbers each fetch, so that only the latest one's answer is shown. */
    private int fetchNumber = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getExtras is used without a null check, so the intent must carry at least one extra.
        Bundle b = getIntent().getExtras();
        String title = "";
        id = "";
        if (b.containsKey(ID_TYPE)) {
            id = b.getString(ID_TYPE);
        }
        if (b.containsKey(TITLE)) {
            title = b.getString(TITLE);
        }
        sortType = SearchManager.SortType.NONE;
        if (b.containsKey(SORT)) {
            sortType = (SearchManager.SortType) b.getSerializable(SORT);
        }
        if (b.containsKey(CANFILTER)) {
            canFilter = b.getBoolean(CANFILTER);
        }
        // Stores the ordinal of the starting sort, which is NONE's when no SORT extra was given.
        UserDefaults.setKey(this, POSTIONFORFILTER, sortType.ordinal());

        setContentView(R.layout.activity_results);
        // Binding has to follow setContentView so the @BindView fields find their views; the
        // toolbar and title lines below depend on it.
        ButterKnife.bind(this);
        ScreenUtils.handleScreenOrientation(this);

        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbarResultsTitle.setText(title);

        // The search type defaults to TEXT and must be set before the first fetchCourses call,
        // which reads it.
        this.type = SearchManager.SearchType.TEXT;
        if (b.containsKey(TYPE)) {
            this.type = (SearchManager.SearchType) b.getSerializable(TYPE);
        }

        // Shows the loader for the first page; onError and the empty-result branch dismiss it.
        this.resultsView.showLoader();

        fetchCourses();

        // Each sort option restarts from offset 0 before fetching, and the fetch number makes any
        // answer still pending for the old sort get ignored.
        resultsView.setClickSortListener(new ResultsView.ClickSortListener() {
            @Override
            public void onClickPopularity() {
                sortType = SearchManager.SortType.POPULAR;
                offset = 0;
                fetchCourses();
            }

            @Override
            public void onClickRating() {
                sortType = SearchManager.SortType.RATING;
                offset = 0;
                fetchCourses();
            }

            @Override
            public void onClickNoSort() {
                sortType = SearchManager.SortType.NONE;
                offset = 0;
                fetchCourses();
            }
        });

        resultsView.setPaginationListener(new ResultsView.PaginationListener() {
            @Override
            public void loadNextPage() {
                // For example, with resultsCount 45 and limit 20, offset goes from 0 to 20 (45 >
                // 20) and from 20 to 40 (45 > 40), then stops at 40 (45 > 60 is false). The
                // isLoading check stops a second request from starting while one is still running.
                if (resultsCount > (offset + limit) && !isLoading) {
                    offset += limit;
                    fetchCourses();
                    resultsView.displayBottomLoader();
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        Crashlytics.log("[" + getLocalClassName() + "] onResume");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Refreshes the list adapter when the configuration changes, such as on rotation.
        resultsView.updateAdapter();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow that onCreate enables simply closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void fetchCourses() {
        // Set before the request so loadNextPage does not start an overlapping page fetch. onNext
        // or onError clears it.
        this.isLoading = true;
        // Kept in a final local so that the anonymous observer and the delayed runnable can
        // compare it with fetchNumber later.
        final int fetch = ++fetchNumber;
        // The chain requests the page, turns the response into a parser and then into a
        // SearchResult; only the Observer is moved to the main thread.
        SearchManager.search(this.type, this.id, this.sortType, offset, limit)
                .flatMap(JSONParser::create)
                .flatMap(SearchManager::parseSearch)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SearchResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error from a replaced fetch leaves the loader, offset and isLoading
                        // to the newer fetch.
                        if (fetch != fetchNumber) {
                            return;
                        }
                        isLoading = false;
                        // A failed later page is fetched again on the next scroll to the bottom.
                        if (offset > 0) {
                            // For example, if the page at offset 40 fails, offset returns to 20,
                            // so the next loadNextPage asks for 40 again.
                            offset -= limit;
                        }
                        resultsView.dismissLoader();
                        DialogUtils.displayErrorIfNeeded(ResultsActivity.this, e.getMessage(), Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onNext(final SearchResult searchResult) {
                        // The answer of a fetch that a later sort replaced is dropped.
                        if (fetch != fetchNumber) {
                            return;
                        }
                        isLoading = false;
                        resultsCount = searchResult.resultCount;

                        // Only an empty first page counts as an empty search; an empty later page
                        // takes the else branch.
                        if (offset == 0 && searchResult.results.length == 0) {

                            blankTitle.setText(getResources().getString(R.string.blank_search_title));
                            blankMessage.setText(getResources().getString(R.string.blank_search_message));

                            resultsView.setVisibility(View.GONE);

                            blankScreen.setVisibility(View.VISIBLE);
                            resultsView.dismissLoader();

                        } else {
                            // The list update runs 500 ms later on the main thread. The fetch
                            // number is checked again when it runs, because a sort click during
                            // that wait starts a newer fetch whose answer must win.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (fetch == fetchNumber)
                                        resultsView.updateRecycler(CourseManager.fetchOrderedCoursesWithIds(searchResult.results), searchResult.resultCount, offset == 0, canFilter);
                                }
                            }, 500);
                        }
                    }
                });
    }

}
