/*
 * Shows a course's header inside a details screen. It inflates its layout into itself, fills in
 * the title, author, rating, views, price and progress from a Course, and chooses which of the
 * buy, progress and finished panels are visible. setBaseInfos stores the course, renders it and
 * registers a Realm change listener, so later changes to that object run updateView again. Button
 * clicks go to onClick, which either opens MoreDetailsActivity or forwards the click to a
 * BaseDetailsListener set by the host. The download button's state is pushed in separately through
 * updateDownloadLoader and startDownloadAnimation.
 */
package com.elvavia.android2.UI.Views.Details;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elvavia.android2.Model.Course;
import com.elvavia.android2.R;
import com.elvavia.android2.UI.Activities.CourseDetails.MoreDetailsActivity;
import com.elvavia.android2.Utils.ScreenUtils;

import io.realm.RealmChangeListener;

import java.text.NumberFormat;

public class BaseDetailsView extends RelativeLayout {

    // region Variable
    public static String IDENTIFIER = "ID";
    @BindView(R.id.titleCourse)
    TextView titleCourse;
    @BindView(R.id.littleDescriptionCourse)
    TextView littleDescriptionCourse;
    @BindView(R.id.trainerCourse)
    TextView trainerCourse;
    @BindView(R.id.rateCourse)
    RatingBar rateCourse;
    @BindView(R.id.viewsCourse)
    TextView viewsCourse;
    @BindView(R.id.priceCourse)
    TextView priceCourse;
    @BindView(R.id.downloadCourse)
    DownloadButtonView downloadView;
    @BindView(R.id.course_percentage)
    TextView coursePercentage;
    @BindView(R.id.course_progress_bar)
    ProgressBar courseProgressBar;
    @BindView(R.id.progressionCourse)
    RelativeLayout progressionCourse;
    @BindView(R.id.attestation)
    Button attestation;
    @BindView(R.id.buyButtonCourse)
    Button buyButtonCourse;
    @BindView(R.id.buttonMoreDetails)
    Button buttonMoreDetails;
    @BindView(R.id.courseFinished)
    RelativeLayout courseFinished;

    private Course mCourse;

    private LayoutInflater mInflater;

    private Context mContext;

    /**
     * The listener currently registered on mCourse, kept so it can be removed when another course
     * is set.
     */
    private RealmChangeListener mChangeListener;

    // endregion

    // region Listener

    public interface BaseDetailsListener {
        void onClickDownloadAllVideos();
        void onClickBuy();
        void onClickStart();
        void onClickSeeCertificate();
    }

    /**
     * Host callbacks. Every call site checks this field for null, so with no listener set, the
     * download, buy and certificate buttons do nothing.
     */
    public BaseDetailsListener mListener;

    public void setListener(BaseDetailsListener listener) {
        mListener = listener;
    }

    // endregion

    // region Lifecycle

    public BaseDetailsView(Context context) {
        super(context);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        init();
    }

    public BaseDetailsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        init();
    }

    public BaseDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        init();
    }

    /**
     * Inflating with attachToRoot true makes the layout's views children of this view, which
     * ButterKnife.bind needs in order to find them by id. The bind must come before any use of the
     * bound fields. On tablets the more-details button is hidden.
     */
    public void init() {
        mInflater.inflate(R.layout.view_details_base, this, true);
        ButterKnife.bind(this);
        if (ScreenUtils.isTablet()) {
            buttonMoreDetails.setVisibility(View.GONE);
        }
    }

    // endregion

    // region Setup

    public void setBaseInfos(Course course) {
        // A null course is ignored, and the current course and listener stay as they were.
        if (course != null) {
            // The listener of an earlier call is taken off its course, so only one stays.
            if (mChangeListener != null) {
                mCourse.removeChangeListener(mChangeListener);
            }
            this.mCourse = course;
            updateView();
            // The download indicator is set here only once; the change listener does not refresh
            // it.
            updateDownloadLoader();

            // Each call creates a fresh listener for the new course, and onChange renders again
            // from mCourse, which points at that same course.
            mChangeListener = new RealmChangeListener() {
                @Override
                public void onChange(Object element) {
                    updateView();
                }
            };

            mCourse.addChangeListener(mChangeListener);
        }
    }

    private void updateView() {
        // isValid is false once the Realm object has been deleted or its Realm closed, and reading
        // its fields would then fail; in that case the view keeps its previous content.
        if (mCourse != null && mCourse.isValid()) {
            titleCourse.setText(mCourse.getTitle());
            littleDescriptionCourse.setText(mCourse.getSubtitle());
            trainerCourse.setText(getResources().getString(R.string.course_by) + " " + mCourse.getAuthor());
            rateCourse.setRating(mCourse.getRating());

            // Locale number format with thousands separator
            NumberFormat formatter = NumberFormat.getInstance();
            // For example, 12345 views read as "12,345" in an English locale.
            viewsCourse.setText(formatter.format(mCourse.getViews()) + " " + getResources().getString(R.string.course_views));

            int courseProgression = mCourse.getProgress();
            // The bar uses a 0 to 100 scale, so getProgress is read as a percentage.
            courseProgressBar.setMax(100);
            // The first matching case wins. Completed shows the certificate and the finished
            // panel. Locked and not started shows the price and the buy button. Locked and started
            // shows the price and the progress. Unlocked shows the progress or, at 0, the start
            // label.
            if (mCourse.isCompleted()) {
                priceCourse.setVisibility(View.INVISIBLE);
                progressionCourse.setVisibility(View.GONE);
                attestation.setVisibility(View.VISIBLE);
                buyButtonCourse.setVisibility(View.INVISIBLE);
                courseFinished.setVisibility(View.VISIBLE);
            }
            else if (courseProgression == 0 && mCourse.isLocked()) {
                /*buy button*/
                progressionCourse.setVisibility(View.GONE);
                priceCourse.setVisibility(View.VISIBLE);
                // The price uses the same locale format plus a euro sign; for example, 19.5
                // becomes "19.5 €" in English.
                priceCourse.setText(formatter.format(mCourse.getPrice()) + " €");
                buyButtonCourse.setVisibility(View.VISIBLE);
                attestation.setVisibility(View.GONE);
                courseFinished.setVisibility(View.GONE);
            }
            else if (mCourse.isLocked()) {
                /*% progress*/
                attestation.setVisibility(View.GONE);
                progressionCourse.setVisibility(View.VISIBLE);
                priceCourse.setVisibility(View.VISIBLE);
                priceCourse.setText(formatter.format(mCourse.getPrice()) + " €");
                courseProgressBar.setProgress(mCourse.getProgress());
                // For progress 40 this reads as the in-progress string followed by "40 %".
                coursePercentage.setText(getResources().getString(R.string.course_inprogress) + " " + courseProgression + " %");
                courseFinished.setVisibility(View.GONE);
            } else {
                /*% progress*/
                if (courseProgression == 0) {
                    // Button start
                    progressionCourse.setVisibility(View.GONE);
                    // The buy button is reused as the start button here; onClick calls
                    // onClickStart for it because the course is unlocked.
                    if (mContext != null) { buyButtonCourse.setText(mContext.getString(R.string.course_start)); }
                } else {
                    progressionCourse.setVisibility(View.VISIBLE);
                    courseProgressBar.setProgress(mCourse.getProgress());
                    coursePercentage.setText(getResources().getString(R.string.course_inprogress) + " " + courseProgression + " %");
                    buyButtonCourse.setVisibility(View.INVISIBLE);
                }
                priceCourse.setVisibility(View.GONE);
            }
        }
    }

    // endregion

    // region Listener

    @OnClick({R.id.buttonMoreDetails, R.id.downloadCourse, R.id.buyButtonCourse, R.id.attestation})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonMoreDetails:
                // Intent to the MoreDetailsActivity
                Intent moreDetails = new Intent(mContext, MoreDetailsActivity.class);

                // Add the ID of the course
                moreDetails.putExtra(IDENTIFIER, mCourse.getIdentifier());
                // The course identifier is sent under the IDENTIFIER key.
                mContext.startActivity(moreDetails);
                break;
            case R.id.downloadCourse:
                if (mCourse != null && mListener != null) {
                    mListener.onClickDownloadAllVideos();
                }
                break;
            case R.id.buyButtonCourse:
                if (mListener != null && mCourse != null) {
                    // One button with two actions: locked courses go to buying and unlocked ones
                    // to starting, which matches the label updateView gave the button.
                    if (mCourse.isLocked()) {
                        mListener.onClickBuy();
                    } else {
                        mListener.onClickStart();
                    }
                }
                break;
            case R.id.attestation:
                if (mListener != null) {
                    mListener.onClickSeeCertificate();
                }
                break;
        }
    }

    // endregion

    // region Download

    public void updateDownloadLoader() {
        // Rounds the course's download progress to an int for the indicator, so 42.6 becomes 43.
        // Nothing happens before a course is set.
        if (mCourse != null) {
            downloadView.setProgress(Math.round(mCourse.getDownloadProgress()), LoaderView.LoaderType.COURSE);
        }
    }

    /**
     * true starts the button's downloading animation; false stops it.
     */
    public void startDownloadAnimation(boolean isNeeded) {
        if (isNeeded) {
            downloadView.startDownloadingAnimation();
        } else {
            downloadView.stopDownloadingAnimation();
        }
    }

    // endregion

}
