/*
 * Shows a course's reviews, newest first, together with a rating summary: the average, a star bar,
 * the review count, and a count and proportional bar for each star value. updateWithCourse must be
 * called after construction. It builds the adapter over a live Realm query of the course's
 * reviews, registers a change listener, and starts a fetch-and-parse chain for that course. The
 * summary and list are refreshed only when that listener fires, which also hides the spinner and
 * shows the list. Detaching removes the listener.
 */
package com.elvavia.android2.UI.Views.Details;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elvavia.android2.Business.Managers.ReviewsManager;
import com.elvavia.android2.Business.Network.JSONParser;
import com.elvavia.android2.Model.Course;
import com.elvavia.android2.Model.Review;
import com.elvavia.android2.R;
import com.elvavia.android2.UI.Adapters.Details.ReviewAdapter;
import com.elvavia.android2.Utils.DialogUtils;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;
import io.realm.Sort;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class ReviewView extends RelativeLayout {

    @BindView(R.id.averageRate) TextView averageRate;
    @BindView(R.id.rateCourse) RatingBar rateCourse;
    @BindView(R.id.reviewsCount) TextView reviewsCount;
    @BindView(R.id.recyclerReviews) RecyclerView recyclerReviews;
    @BindView(R.id.progressBar) ProgressBar progressBar;
    @BindView(R.id.progressFive) ProgressBar progressFive;
    @BindView(R.id.progressFour) ProgressBar progressFour;
    @BindView(R.id.progressThree) ProgressBar progressThree;
    @BindView(R.id.progressTwo) ProgressBar progressTwo;
    @BindView(R.id.progressOne) ProgressBar progressOne;
    @BindView(R.id.fiveCount) TextView fiveCount;
    @BindView(R.id.fourCount) TextView fourCount;
    @BindView(R.id.threeCount) TextView threeCount;
    @BindView(R.id.twoCount) TextView twoCount;
    @BindView(R.id.oneCount) TextView oneCount;

    private Context mContext;
    private LayoutInflater mInflater;

    private ReviewAdapter mAdapter;
    private Course mCourse;
    private String mCourseID;
    /**
     * Reviews sorted by createdAt with the newest first. The adapter, updateRate's counts and the
     * change listener all read this one result set.
     */
    private RealmResults<Review> mReviews;
    private RealmChangeListener mChangeListener;

    public ReviewView(Context context) {
        super(context);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        init();
    }

    public ReviewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        init();
    }

    public ReviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        init();
    }

    /**
     * Inflates view_reviews into this view before ButterKnife binds, so every bound field is found
     * among its children.
     */
    public void init() {
        mInflater.inflate(R.layout.view_reviews, this, true);
        ButterKnife.bind(this);
    }

    /**
     * Runs only once mCourse is set. Nested scrolling is turned off, so the recycler does not take
     * part in nested scrolling with an enclosing scrolling parent.
     */
    private void initRecyclerView() {
        if (mContext != null && recyclerReviews != null && mCourse != null) {
            recyclerReviews.setLayoutManager(new LinearLayoutManager(mContext));
            recyclerReviews.setNestedScrollingEnabled(false);
            recyclerReviews.setFocusable(false);
            mReviews = mCourse.getReviews().where().findAll().sort("createdAt", Sort.DESCENDING);
            mAdapter = new ReviewAdapter(mContext, mReviews);
            recyclerReviews.setAdapter(mAdapter);
        }
    }

    /**
     * The average and the star bar come from the course's stored rating, while the count and the
     * per-star breakdown come from the loaded reviews. Each per-star bar uses the total review
     * count as its max, so with 10 reviews of which 4 are five-star, the five bar shows 4 of 10.
     */
    private void updateRate(Course course) {
        if(mContext != null) {
            averageRate.setText(course.getRating() + "");
            int size = mReviews.size();
            rateCourse.setRating(course.getRating());
            // With 12 reviews the text becomes "(12 " followed by the localized review-count
            // string.
            reviewsCount.setText("(" + size + " " + this.getResources().getString(R.string.course_reviewcount));
            int five = 0, four = 0, three = 0, two = 0, one = 0;
            for(Review r : mReviews) {
                // Ratings outside 1 to 5 count toward size but toward no bar, so the five bars can
                // add up to less than their max.
                switch (r.getRating()) {
                    case 5: five++;
                        break;
                    case 4: four++;
                        break;
                    case 3: three++;
                        break;
                    case 2:two++;
                        break;
                    case 1: one++;
                        break;
                }
            }
            progressFive.setMax(size);
            progressFour.setMax(size);
            progressThree.setMax(size);
            progressTwo.setMax(size);
            progressOne.setMax(size);

            progressFive.setProgress(five);
            progressFour.setProgress(four);
            progressThree.setProgress(three);
            progressTwo.setProgress(two);
            progressOne.setProgress(one);

            oneCount.setText(String.valueOf(one));
            twoCount.setText(String.valueOf(two));
            threeCount.setText(String.valueOf(three));
            fourCount.setText(String.valueOf(four));
            fiveCount.setText(String.valueOf(five));
        }
    }

    /**
     * Hides the spinner, shows the list, then gives the same results to the adapter again and
     * redraws it. It runs on every change, so the spinner goes away at the first stored change.
     */
    private void updateReviews() {
        if(mContext!= null && recyclerReviews != null) {
            progressBar.setVisibility(GONE);
            recyclerReviews.setVisibility(VISIBLE);
            mAdapter.setReviews(mReviews);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Needs a non-null course. The listener closes over the parameter, so updateRate reads the
     * rating of the course passed here, the same object stored in mCourse.
     */
    public void updateWithCourse(Course course) {
        mCourse = course;
        final String courseID = mCourse.getIdentifier();
        initRecyclerView();
        mChangeListener = new RealmChangeListener() {
            @Override
            public void onChange(Object element) {
                updateRate(course);
                updateReviews();
            }
        };
        // Needs mReviews, which initRecyclerView assigns just above.
        mReviews.addChangeListener(mChangeListener);
        // The fetch and both parse steps run on the first observable's scheduler; only the
        // callbacks are moved to the main thread.
        ReviewsManager.fetchReviewsForCourseID(courseID)
                .flatMap(jsonString -> JSONParser.create(jsonString))
                .flatMap(json -> ReviewsManager.parseJSONForCourse(json, courseID))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Shows the exception's own message with Toast.LENGTH_SHORT duration.
                        DialogUtils.displayErrorIfNeeded(mContext,e.getMessage(), Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onNext(String courseID) {

                    }
                });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (mReviews != null && mChangeListener != null) {
            mReviews.removeChangeListener(mChangeListener);
        }
    }

    /**
     * Hides only the spinner; the list's visibility and contents stay as they are.
     */
    public void stopLoader() {
        progressBar.setVisibility(GONE);
    }



}
