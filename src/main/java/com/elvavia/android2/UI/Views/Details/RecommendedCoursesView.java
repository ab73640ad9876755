/*
 * Shows the suggested courses of one course in a RecyclerView, as a vertical list on tablets and a
 * horizontal strip otherwise, and passes taps on a course to a listener set from outside.
 * Construction inflates the layout and binds the recycler, and updateWithCourse must be called
 * after that. It builds one adapter over a live Realm query of the course's suggestions, registers
 * a change listener that refreshes that adapter, and starts a fetch-and-parse chain for the same
 * course. Changes to the queried suggestions reach the list only through the Realm listener,
 * because the subscriber ignores the values it receives. Detaching from the window removes the
 * listener and cancels the fetch.
 */
package com.elvavia.android2.UI.Views.Details;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elvavia.android2.Business.Managers.CourseManager;
import com.elvavia.android2.Business.Network.JSONParser;
import com.elvavia.android2.Model.Category;
import com.elvavia.android2.Model.Course;
import com.elvavia.android2.R;
import com.elvavia.android2.UI.Adapters.Details.HorizontalRecommendedAdapter;
import com.elvavia.android2.UI.Adapters.Home.SectionDetailsAdapter;
import com.elvavia.android2.Utils.DialogUtils;
import com.elvavia.android2.Utils.ScreenUtils;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class RecommendedCoursesView extends RelativeLayout {

    /**
     * Receives a course the user tapped in either layout; null courses are filtered out before
     * this is called.
     */
    public interface RecommendedCoursesListener {
        void onClickCourse(Course course);
    }
    /**
     * Must be set before the user can tap a course, because both adapter callbacks call it without
     * a null check.
     */
    private RecommendedCoursesListener mListener;

    @BindView(R.id.recyclerRecommendedCourses) RecyclerView recyclerRecommendedCourses;

    private Context mContext;
    private LayoutInflater mInflater;
    private Course mCourse;
    /**
     * Live Realm results of the current course's suggestions, shared by whichever adapter was
     * built and watched by mChangeListener.
     */
    private RealmResults<Course> recommendedCourses;
    /**
     * Only one of the two adapters is created, chosen by ScreenUtils.isTablet(), and the change
     * listener uses the same test to pick which one to refresh.
     */
    private SectionDetailsAdapter mAdapter;
    private HorizontalRecommendedAdapter mAdapterTablet;
    private RealmChangeListener mChangeListener;
    /**
     * Handle to the suggestions fetch, kept so that onDetachedFromWindow can cancel it.
     */
    private Subscription mSubscription;

    public RecommendedCoursesListener getListener() {
        return mListener;
    }

    public void setListener(RecommendedCoursesListener mListener) {
        this.mListener = mListener;
    }

    public RecommendedCoursesView(Context context) {
        super(context);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        init();
    }

    public RecommendedCoursesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        init();
    }

    public RecommendedCoursesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        init();
    }

    /**
     * Inflates view_recommended_courses directly into this view (attach is true) before
     * ButterKnife binds, so the recycler field is found among this view's own children.
     */
    public void init() {
        mInflater.inflate(R.layout.view_recommended_courses, this, true);
        ButterKnife.bind(this);
    }

    /**
     * Does nothing until updateWithCourse has set mCourse and binding has found the recycler; in
     * that case recommendedCourses keeps its previous value.
     */
    private void initRecyclerView() {
        if (mContext != null && recyclerRecommendedCourses != null && mCourse != null) {
            // Tablets get a vertical list backed by HorizontalRecommendedAdapter, other devices
            // get a horizontal strip backed by SectionDetailsAdapter, and both use the same
            // suggestions query.
            if(ScreenUtils.isTablet()) {
                recyclerRecommendedCourses.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
                recommendedCourses = mCourse.getSuggestions().where().findAll();
                recyclerRecommendedCourses.setFocusable(false);
                mAdapterTablet = new HorizontalRecommendedAdapter(mContext,recommendedCourses);
                mAdapterTablet.setListener(new HorizontalRecommendedAdapter.HorizontalRecommendedAdapterListener() {
                    @Override
                    public void onClickCourse(Course course) {
                        if (course != null) {
                            mListener.onClickCourse(course);
                        }
                    }
                });
                recyclerRecommendedCourses.setAdapter(mAdapterTablet);
            } else {
                recyclerRecommendedCourses.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
                recommendedCourses = mCourse.getSuggestions().where().findAll();
                recyclerRecommendedCourses.setFocusable(false);
                mAdapter = new SectionDetailsAdapter(mContext, recommendedCourses);
                mAdapter.listener = new SectionDetailsAdapter.SectionDetailsListener() {
                    @Override
                    public void onClickCourseCardView(Course course) {
                        if (course != null) {
                            mListener.onClickCourse(course);
                        }
                    }

                    // Category taps are ignored, since this list is built from courses only.
                    @Override
                    public void onClickCategoryCardView(Category category) {

                    }
                };
                recyclerRecommendedCourses.setAdapter(mAdapter);
            }
        }
    }

    /**
     * Binds the view to a course, which must be non-null because its identifier is read first. The
     * list is built before the listener is added, because initRecyclerView is what assigns
     * recommendedCourses.
     */
    public void updateWithCourse(Course course) {
        mCourse = course;
        // The identifier is captured in a final local so the lambdas in the fetch chain can use
        // it.
        final String courseID = mCourse.getIdentifier();
        initRecyclerView();

        mChangeListener = new RealmChangeListener() {
            @Override
            public void onChange(Object element) {
                // Picks the adapter with the same tablet test that was used when the list was
                // built.
                if(ScreenUtils.isTablet()) {
                    mAdapterTablet.notifyDataSetChanged();
                } else {
                    mAdapter.notifyDataSetChanged();
                }            }
        };
        recommendedCourses.addChangeListener(mChangeListener);

        // The fetch, the JSON parse and the suggestion parse run on whatever scheduler the first
        // observable uses; observeOn moves only the subscriber callbacks to the main thread.
        mSubscription = CourseManager.fetchSuggestionsForCourseID(courseID)
                .flatMap(jsonString -> JSONParser.create(jsonString))
                .flatMap(json -> CourseManager.parseJSONSuggestionsForCourse(json, courseID))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        // Errors without a message are dropped. For the rest, a fixed localized
                        // text is shown instead of the exception's message, with Toast.LENGTH_LONG
                        // duration.
                        if (e.getMessage() != null) {
                            String errorMessage = mContext.getString(R.string.course_suggestions_error);
                            DialogUtils.displayErrorIfNeeded(mContext, errorMessage, Toast.LENGTH_LONG);
                        }
                    }
                    @Override
                    public void onNext(String courseID) {}
                });
    }

    /**
     * Stops change notifications from reaching this view's adapters, and the suggestions fetch, once
     * it leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (recommendedCourses != null && mChangeListener != null) {
            recommendedCourses.removeChangeListener(mChangeListener);
        }
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }
}
