/*
 * Displays course search results with a result count, a sort spinner and a list that asks for the
 * next page near its end. init inflates and binds the layout and sets up the list: a grid sized to
 * the screen width on tablets, a single column otherwise. It also restores the saved sort position
 * into the spinner and prepares the handler that opens a course's details screen. The host feeds
 * pages through updateRecycler: the first call replaces the data and adapter, and later calls
 * append to the same list. Choosing a sort option notifies ClickSortListener and shows a loader
 * that updateRecycler or dismissLoader later closes.
 */
package com.elvavia.android2.UI.Views.Search;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elvavia.android2.Model.Course;
import com.elvavia.android2.R;
import com.elvavia.android2.UI.Activities.CourseDetails.CourseDetailsActivity;
import com.elvavia.android2.UI.Adapters.Search.SearchResultsAdapter;
import com.elvavia.android2.UI.Adapters.Search.SearchSpinnerFilterAdapter;
import com.elvavia.android2.UI.Utils.BottomScrollListener;
import com.elvavia.android2.UI.Utils.GridSpacingItemDecoration;
import com.elvavia.android2.Utils.ScreenUtils;
import com.elvavia.android2.Utils.UserDefaults;

import io.realm.RealmList;

public class ResultsView extends RelativeLayout {

    private Context mContext;
    private LayoutInflater mInflater;
    private SearchResultsAdapter mAdapter;
    /**
     * Current result list. The first updateRecycler call sets it, and later calls extend it in
     * place.
     */
    private RealmList<Course> courses;
    private ClickSortListener mListener;
    private PaginationListener mPaginationListener;
    private SearchResultsAdapter.SearchResultsAdapterListener searchResultListener;
    /**
     * Current grid spacing decoration, kept so updateAdapter can remove it before adding a new
     * one.
     */
    GridSpacingItemDecoration itemDecoration;
    /**
     * Loader dialog shared by showLoader, dismissLoader, updateRecycler and the spinner handler;
     * the handler checks it so a second dialog is not stacked on a showing one.
     */
    private MaterialDialog dialog;

    @BindView(R.id.countResults) TextView countResults;
    @BindView(R.id.buttonSort) AppCompatSpinner buttonSort;
    @BindView(R.id.rlSort) RelativeLayout rlSort;
    @BindView(R.id.progressBottom) ProgressBar progressBottom;
    @BindView(R.id.resultsRecyclerView) RecyclerView resultsRecyclerView;

    GridView gridView;

//region Constructors

    public ResultsView(Context context) {
        super(context);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        init();
    }

    public ResultsView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        init();
    }

    public ResultsView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        init();

    }

//endregion

//region Listener for the spinner filter
    public interface ClickSortListener {
        void onClickRating();
        void onClickPopularity();
        void onClickNoSort();
    }

    public void setClickSortListener(ClickSortListener listener) {
        this.mListener = listener;
    }

    /**
     * Called from the scroll listener each time the list nears its bottom, so it must be set
     * before the user scrolls.
     */
    public interface PaginationListener {
        void loadNextPage();
    }

    public void setPaginationListener(PaginationListener listener) {
        this.mPaginationListener = listener;
    }

//endregion

//region Initialisation

    /**
     * Initialise of the view:
     *      - Inflate layout
     *      - Bind butterknife
     *      - Configure recyclerview
     */
    public void init() {
        // Attaches the layout to this view so the binding below finds its children.
        mInflater.inflate(R.layout.view_results_search, this, true);
        // Must precede initRecyclerView and the spinner setup, which use the bound views.
        ButterKnife.bind(this);

        //Configure Recylcerview
        initRecyclerView();

        //Configure Spinner filter
        int positionForFilter = UserDefaults.getKey(mContext, "positionForFilter", 0);
        // The saved sort position, stored under "positionForFilter" and defaulting to 0 (rating in
        // the handler below), is given to the adapter and also used for the initial selection.
        ArrayAdapter<String> adapterSort = new SearchSpinnerFilterAdapter(mContext, R.layout.custom_spinner_content,
                getResources().getStringArray(R.array.sort_courses), positionForFilter);

        buttonSort.setAdapter(adapterSort);
        // false applies the saved selection without animating the spinner.
        buttonSort.setSelection(positionForFilter, false);
        buttonSort.setOnItemSelectedListener(new SortSpinnerClass());

        //Add listener for result course
        searchResultListener = new SearchResultsAdapter.SearchResultsAdapterListener() {
            @Override
            public void onClickCourse(Course course) {
                // Opens the course details screen, passing the course identifier under the extra
                // key "courseId".
                Intent details = new Intent(mContext, CourseDetailsActivity.class);
                details.putExtra("courseId", course.getIdentifier());
                mContext.startActivity(details);
            }
        };
    }

    private void initRecyclerView() {
        if(mContext == null || resultsRecyclerView == null) {
            return;
        }
        // Tablets get a multi-column grid built by updateAdapter; phones get one column.
        if (ScreenUtils.isTablet()) {
            updateAdapter();
        } else {

            resultsRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            resultsRecyclerView.setNestedScrollingEnabled(false);

            mAdapter = new SearchResultsAdapter(mContext, courses, searchResultListener);
            resultsRecyclerView.setAdapter(mAdapter);
        }

        //Near end of screen
        resultsRecyclerView.addOnScrollListener(new BottomScrollListener() {
            @Override
            public void willDisplayBottom() {
                // Fires as the list nears its end and asks the host for the following page. The
                // host then delivers that page through updateRecycler with isFirstCall false.
                mPaginationListener.loadNextPage();
            }
        });
    }


//endregion

//region Adapter update

    private int getMarginMax(int screenSize, int cardviewSize, int spanCount) {
        int espaceDispo = screenSize - cardviewSize * spanCount;
        // Half of the leftover width per column goes to each side of a card. For a 1200 px screen
        // and 350 px cards, spanCount is 3 and leftover is 1200 - 1050 = 150, so the margin is 150
        // / 6 = 25 px. Integer division drops any remainder.
        int bestMarge = espaceDispo / ( spanCount * 2);

        return bestMarge;
    }

    /**
     * A grid is displayed for tablet
     * Get the number of column and margin necessary to have the cardview at the same size
     * Change the adapter to display courses in a grid / remove the old itemdecoration
     */
    public void updateAdapter() {

        int screen = ScreenUtils.getScreenWidth(mContext);
        int cardview = (int) mContext.getResources().getDimension(R.dimen.home_cardview_width);
        // Integer division gives how many whole cards fit across the screen width.
        int spanCount = screen / cardview;
        int margin = getMarginMax(screen, cardview, spanCount);

        resultsRecyclerView.setLayoutManager(new GridLayoutManager(mContext, spanCount));
        resultsRecyclerView.setNestedScrollingEnabled(false);

        mAdapter = new SearchResultsAdapter(mContext, courses, searchResultListener);
        resultsRecyclerView.setAdapter(mAdapter);

        // Removing the previous decoration stops spacing from piling up when updateAdapter runs
        // more than once.
        if (itemDecoration != null) {
            resultsRecyclerView.removeItemDecoration(itemDecoration);
        }

        itemDecoration = new GridSpacingItemDecoration(margin);
        resultsRecyclerView.addItemDecoration(itemDecoration);

    }

    //Update adapter with new results
    public void updateRecycler(RealmList<Course> results, int resultCount, boolean isFirstCall, boolean canFilter) {

        // Later pages are appended to the list built by the first call, so a first call must come
        // before any paging call.
        if (!isFirstCall) {
            courses.addAll(results);
            mAdapter.setCourses(courses);
        } else {
            if (!canFilter) {
                // Hides the sort spinner for result sets that cannot be sorted; this method never
                // shows it again.
                buttonSort.setVisibility(GONE);
            }

            //Set data for adapter
            courses = results;

            // For example, resultCount 42 shows "42 " followed by the localized results label.
            countResults.setText(resultCount + " " + getResources().getString(R.string.search_resultscount));

            // A new adapter replaces the old one, so the list restarts from the new results.
            mAdapter = new SearchResultsAdapter(mContext, courses, searchResultListener);
            resultsRecyclerView.setAdapter(mAdapter);
            resultsRecyclerView.invalidate();
        }

        // Both paths hide the bottom progress bar and close any loader dialog opened when the
        // request began.
        progressBottom.setVisibility(GONE);
        if (dialog != null)
            dialog.dismiss();
    }

//endregion

//region Update view

    public void displayBottomLoader() { progressBottom.setVisibility(VISIBLE); }

    public void enableSort() { buttonSort.setEnabled(true); }

    //Update the selection in the sort filter
    public void changeSelection(int position) {
        buttonSort.setSelection(position, false);
    }

    //Display loader
    public void showLoader() {
        // Shows an indeterminate spinner that a tap outside cannot dismiss; it stays open until
        // dismissLoader or updateRecycler closes it.
        dialog = new MaterialDialog.Builder(mContext)
                .title(R.string.common_loading)
                .content(R.string.common_loading)
                .canceledOnTouchOutside(false)
                .progress(true, 0)
                .show();
    }
    //Disable loader, and the bottom loader of a page
    public void dismissLoader() {
        progressBottom.setVisibility(GONE);
        if (dialog != null)
            dialog.dismiss();
    }

//endregion

//region Sort filter class

    class SortSpinnerClass implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
            // Stores the choice in the adapter class's static field, which is shared by every
            // instance of that adapter.
            SearchSpinnerFilterAdapter.selectedItemPosition = position;
            // Positions follow R.array.sort_courses: 0 is rating, 1 is popularity and 2 is no
            // sort, and any other position does nothing. Each case calls the ClickSortListener,
            // which must be set, and opens the loader only if none is already showing.
            switch (position) {
                //No sort
                case 2:
                    mListener.onClickNoSort();

                    if (dialog == null || !dialog.isShowing())
                        showLoader();
                    break;

                //By rating
                case 0:
                    mListener.onClickRating();

                    if (dialog == null || !dialog.isShowing())
                        showLoader();
                    break;

                //By popularity
                case 1:
                    mListener.onClickPopularity();

                    if (dialog == null || !dialog.isShowing())
                        showLoader();
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }
}
//endregion
