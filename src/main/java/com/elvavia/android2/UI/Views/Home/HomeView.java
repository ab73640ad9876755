/*
 * Shows the home screen: inflates its layout, binds its views, sets a welcome title and lists home
 * sections from a Realm query in a RecyclerView. Taps on courses, categories and "see all" links
 * start the course details, results or categories activities, passing intent extras. A Realm
 * change listener refreshes the adapter until more than one section is present. Hiding the window
 * resets that flag, and detaching from the window removes the listener. loadHome fetches and
 * parses the home data on an Rx chain that is observed on the main thread, and reports any error
 * through DialogUtils.
 */
package com.elvavia.android2.UI.Views.Home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elvavia.android2.Application.ApplicationAnalytics;
import com.elvavia.android2.Business.Managers.HomeManager;
import com.elvavia.android2.Business.Managers.SearchManager;
import com.elvavia.android2.Business.Managers.UserManager;
import com.elvavia.android2.Business.Network.JSONParser;
import com.elvavia.android2.Model.Category;
import com.elvavia.android2.Model.Course;
import com.elvavia.android2.Model.Home;
import com.elvavia.android2.Model.Section;
import com.elvavia.android2.Model.User;
import com.elvavia.android2.R;
import com.elvavia.android2.UI.Activities.Categories.CategoriesActivity;
import com.elvavia.android2.UI.Activities.CourseDetails.CourseDetailsActivity;
import com.elvavia.android2.UI.Activities.Home.HomeActivity;
import com.elvavia.android2.UI.Activities.Search.ResultsActivity;
import com.elvavia.android2.UI.Adapters.Home.SectionsAdapter;
import com.elvavia.android2.Utils.DialogUtils;
import com.elvavia.android2.Utils.StringUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class HomeView extends RelativeLayout implements HomeActivity.HomeBottomNavigationBar {

    /**
     * Intent extra key under which a course identifier is passed to CourseDetailsActivity.
     */
    public static final String COURSE_ID = "courseId";

    @BindView(R.id.toolbarHomeTitle)            TextView toolbarTitle;
    @BindView(R.id.homeRecyclerView)            RecyclerView mRecyclerView;

    /**
     * The live Realm results from HomeManager; the same object is handed to the adapter and
     * observed by changeListener.
     */
    private RealmResults<Section> sections;
    private RealmChangeListener changeListener;
    /**
     * Once true, the change listener stops refreshing the adapter; it returns to false when the
     * window becomes INVISIBLE.
     */
    private boolean areSectionsLoaded = false;

    private SectionsAdapter mAdapter;

    private Context mContext;
    private LayoutInflater mInflater;
    private Home mHome;

    public HomeView(Context context) {
        super(context);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // Each constructor sets mContext and mInflater before calling init, because init and
        // initRecyclerView use both.
        init();
    }

    public HomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        init();
    }

    public HomeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        init();
    }

    public void init() {
        // Attaches the layout to this view; this must happen before ButterKnife.bind, which finds
        // the annotated fields by id among these children.
        mInflater.inflate(R.layout.view_home, this, true);

        ButterKnife.bind(this);

        // Runs after bind because it needs mRecyclerView to be set; if the binding left it null,
        // no adapter is created.
        initRecyclerView();

        User currentUser = UserManager.currentUser();
        if (currentUser != null) {
            // With a user present the title is the welcome string, a space, then the first name;
            // otherwise it is the welcome string alone.
            toolbarTitle.setText(getResources().getString(R.string.home_welcome) + " " + currentUser.getFirstName());
        }
        else {
            toolbarTitle.setText(getResources().getString(R.string.home_welcome));
        }

        loadHome();
    }

    /* RecyclerView */

    private void initRecyclerView() {
        // If this guard fails, mAdapter stays null, which is why the callbacks below check it
        // before use.
        if(mContext != null && mRecyclerView != null) {
            sections = HomeManager.fetchSections();

            changeListener = new RealmChangeListener() {
                @Override
                public void onChange(Object element) {
                    if (!areSectionsLoaded) {
                        // Example: a change with one section refreshes the adapter and leaves the
                        // flag false; a later change with two sections refreshes it and sets the
                        // flag, so further changes are ignored until the window is hidden.
                        if (sections.size() > 1) areSectionsLoaded = true;
                        mAdapter.notifyDataSetChanged();
                    }
                }
            };
            sections.addChangeListener(changeListener);

            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            mRecyclerView.setNestedScrollingEnabled(false);

            mAdapter = new SectionsAdapter(mContext, sections);
            mAdapter.listener = new SectionsAdapter.SectionAdapterListener() {
                @Override
                public void onClickCourse(final Course course) {
                    Intent intentDetail = new Intent(mContext, CourseDetailsActivity.class);
                    intentDetail.putExtra(COURSE_ID, course.getIdentifier());
                    mContext.startActivity(intentDetail);
                }

                @Override
                public void onClickCategory(Category category) {

                 /* start Analytic view_item_list*/
                Bundle bundle = new Bundle();
                // Logs a Firebase view_item_list event carrying the category title before the
                // results screen opens.
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category.getTitle());
                ApplicationAnalytics.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, bundle);
                /* end Analytic view_item_list*/

                launchResultActivity(category.getIdentifier(), SearchManager.SearchType.CATEGORY, category.getTitle());
                }

                @Override
                public void onClickSeeAllCoursesForSection(Section section) {
                    // Default sort; it applies, with no title or canFilter extra, when the title
                    // matches none of the three case-insensitive checks below.
                    SearchManager.SortType sort = SearchManager.SortType.RATING;

                    Intent i = new Intent(mContext, ResultsActivity.class);

                    // These are separate ifs compared without case, so for example "Populaires"
                    // gives POPULAR, a capitalized title and canFilter false.
                    if(section.getTitle().equalsIgnoreCase("recentes")) {
                        sort = SearchManager.SortType.NONE;
                        // The "recentes" section takes its title from a string resource rather
                        // than from the section title.
                        i.putExtra("title", getResources().getString(R.string.home_recentes));
                        i.putExtra("canFilter", false);
                    }
                    if(section.getTitle().equalsIgnoreCase("populaires")) {
                        sort = SearchManager.SortType.POPULAR;
                        i.putExtra("title", StringUtils.capitalized(section.getTitle()));
                        i.putExtra("canFilter", false);
                    }
                    if(section.getTitle().equalsIgnoreCase("recommandées")) {
                        sort = SearchManager.SortType.NONE;
                        i.putExtra("title", StringUtils.capitalized(section.getTitle()));
                        i.putExtra("canFilter", true);
                    }

                    // The enum goes in as a Serializable extra under the key "sort".
                    i.putExtra("sort", sort);

                    mContext.startActivity(i);
                }

                @Override
                public void onClickSeeAllCategories() {
                    Intent i = new Intent(mContext, CategoriesActivity.class);
                    mContext.startActivity(i);
                }
            };

            mRecyclerView.setAdapter(mAdapter);
        }
    }

    /* Interactions */

    private void launchResultActivity(String identifier, SearchManager.SearchType type, String title) {
        Intent i = new Intent(mContext, ResultsActivity.class);
        // The category id, search type and title travel as the extras "idType", "type" and
        // "title".
        i.putExtra("idType", identifier);
        i.putExtra("type", type);
        i.putExtra("title", title);
        mContext.startActivity(i);
    }

    /* Callbacks */

    @Override
    public void bottomBarWillDisplayView() {
        // Refreshes the list each time the bottom bar shows this view; it does nothing if the
        // adapter was never created.
        if(mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void bottomBarWillHideView() {
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // VISIBLE refreshes the list and INVISIBLE re-enables the change listener's refreshes;
        // GONE does neither.
        if(visibility == View.VISIBLE) {
            if(mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
        if(visibility == View.INVISIBLE) {
            areSectionsLoaded = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops Realm from calling back into this view after it leaves the window; the listener is
        // added only during construction.
        if (sections != null && changeListener != null) {
            sections.removeChangeListener(changeListener);
        }
    }

    @Override
    public boolean onBackPressed() { return true; }

    private void loadHome() {
        // Fetches the home data, turns it into JSON, parses that into a Home, and switches to the
        // main thread before the observer runs.
        HomeManager.fetchHome()
                .flatMap(JSONParser::create)
                .flatMap(HomeManager::parseJSON)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Home>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Passes the error message to DialogUtils with a short toast duration on
                        // the view's context.
                        DialogUtils.displayErrorIfNeeded(mContext, e.getMessage(), Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onNext(Home home) {

                    }
                });
    }
}
