/*
 * Shows course search results from a RealmList of Course as cards: a vertical card layout on
 * tablets, a horizontal row layout otherwise. Each bound item shows the title, a shortened view
 * count, the rating and a like checkbox routed to FavoritesHelper. It also shows one of four
 * progress states: completed, paid and unstarted, free and unstarted, or in progress. A tap on the
 * card passes the course to the optional listener, and Picasso loads the image from the course
 * URL. On tablets each item also gets fixed card dimensions from resources.
 */
package com.elvavia.android2.UI.Adapters.Search;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import carbon.widget.CardView;

import com.elvavia.android2.Model.Course;
import com.elvavia.android2.R;
import com.elvavia.android2.UI.Helpers.FavoritesHelper;
import com.elvavia.android2.Utils.ScreenUtils;
import com.squareup.picasso.Picasso;

import io.realm.RealmList;

import java.text.NumberFormat;

public class SearchResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //----------------------------------------------------------------------------------------------
    /// Contants

    private static final int MILLE = 1000;
    /**
     * Thresholds for shortening view counts with K and M suffixes.
     */
    private static final int MILLION = 1000000;

    //----------------------------------------------------------------------------------------------
    /// Inner classes

    public interface SearchResultsAdapterListener {

        /**
         * Receives the course whose card was tapped.
         */
        public void onClickCourse(Course course);
    }

    //----------------------------------------------------------------------------------------------
    /// Fields

    private Context mContext;
    private RealmList<Course> courses;
    private SearchResultsAdapterListener listener;
    //----------------------------------------------------------------------------------------------
    /// Custom Getters/Setters

    public RealmList<Course> getCourses() {
        return courses;
    }

    /**
     * Replaces the list without notifying the RecyclerView.
     */
    public void setCourses(RealmList<Course> courses) {
        this.courses = courses;
    }
    //----------------------------------------------------------------------------------------------
    /// Constructors

    public SearchResultsAdapter(Context mContext, RealmList<Course> courses, SearchResultsAdapterListener listener) {
        this.mContext = mContext;
        this.courses = courses;
        this.listener = listener;
    }

    //----------------------------------------------------------------------------------------------
    /// Lifecycle

    public void setListener(SearchResultsAdapterListener listener) {
        // May be null; card taps do nothing while no listener is set.
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;

        // Both branches build the same holder class, so both layouts must carry the ids looked up
        // in SearchResultsViewHolder.
        if (ScreenUtils.isTablet()) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_course_vertical, parent, false);
            viewHolder = new SearchResultsAdapter.SearchResultsViewHolder(view);

        } else {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_course_horizontal, parent, false);
            viewHolder = new SearchResultsAdapter.SearchResultsViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        SearchResultsViewHolder coursesViewHolder = (SearchResultsViewHolder) holder;

        final Course course = courses.get(position);

        coursesViewHolder.textViewTitle.setText(course.getTitle());

        String views = mContext.getResources().getString(R.string.course_views);

        // Number formatter for the default locale, used only for the price.
        NumberFormat formatter = NumberFormat.getInstance();

        int numberViews = course.getViews();
        String number = String.valueOf(numberViews);

        // Integer division truncates: 1500 views gives "1K", 999999 gives "999K", 2500000 gives
        // "2M"; below 1000 the plain number is shown.
        if (numberViews >= MILLE && numberViews < MILLION)
            number = String.format("%dK", numberViews / MILLE);
        else if (numberViews >= MILLION)
            number = String.format("%dM", numberViews / MILLION);

        // The count is followed by a space and the course_views string.
        coursesViewHolder.textViewViews.setText(number + " " + views);
        coursesViewHolder.ratingBarStars.setRating(course.getRating());
        // Detach the recycled holder's listener so setChecked does not act on the previous course
        coursesViewHolder.checkboxLiked.setOnCheckedChangeListener(null);
        coursesViewHolder.checkboxLiked.setChecked(course.isLiked());
        coursesViewHolder.checkboxLiked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Captures this bind's course, so toggling affects the course currently shown.
                FavoritesHelper.manageClickOnLike(mContext, buttonView, isChecked, course.getIdentifier());
            }
        });
        // PARTIE PROGRESSION
        int courseProgression = course.getProgress();
        // Progress is read as a percentage from 0 to 100.
        coursesViewHolder.progressBar.setMax(100);

        // Branch order matters: 100 is tested first, then 0 splits on isLocked, and any other
        // value, including ones above 100 or below 0, falls to the in-progress state.
        if (courseProgression == 100) {
            // Course achevé

            coursesViewHolder.courseAttestationLayout.setVisibility(View.VISIBLE);
            coursesViewHolder.courseProgressionLayout.setVisibility(View.GONE);
            coursesViewHolder.textViewPrice.setVisibility(View.GONE);

        } else if (courseProgression == 0 && course.isLocked()) {
            // Achat payant
            coursesViewHolder.courseAttestationLayout.setVisibility(View.GONE);
            coursesViewHolder.courseProgressionLayout.setVisibility(View.GONE);
            coursesViewHolder.textViewPrice.setVisibility(View.VISIBLE);
            // Size and typeface are set here because the free-course branch changes both, and a
            // recycled view may come from such a row.
            coursesViewHolder.textViewPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.text_default_dp));
            coursesViewHolder.textViewPrice.setTypeface(null, Typeface.NORMAL);
            // Price uses the default locale's grouping and decimal symbols, followed by a euro
            // sign.
            coursesViewHolder.textViewPrice.setText(formatter.format(course.getPrice()) + " €");

        } else if (courseProgression == 0 && !course.isLocked()) {
            // Course gratuit à commencer
            coursesViewHolder.courseAttestationLayout.setVisibility(View.GONE);
            coursesViewHolder.courseProgressionLayout.setVisibility(View.GONE);
            coursesViewHolder.textViewPrice.setVisibility(View.VISIBLE);
            coursesViewHolder.textViewPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.text_small_dp));

            // The setTextAppearance overload without a Context exists only from API 23 (M); older
            // versions need the Context overload.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                coursesViewHolder.textViewPrice.setTextAppearance(mContext, R.style.Font_Bold);
            else
                coursesViewHolder.textViewPrice.setTextAppearance(R.style.Font_Bold);


            // The progress bar is not touched here; its hidden layout keeps whatever value it last
            // held.
            coursesViewHolder.textViewPrice.setText(R.string.course_begin);

        } else {
            // Course en cours de visionnage

            coursesViewHolder.courseAttestationLayout.setVisibility(View.GONE);
            coursesViewHolder.textViewPrice.setVisibility(View.GONE);
            coursesViewHolder.courseProgressionLayout.setVisibility(View.VISIBLE);
            // Only this branch sets the bar and the percentage label, e.g. 40 gives a 40/100 bar
            // and "40 %".
            coursesViewHolder.progressBar.setProgress(course.getProgress());
            coursesViewHolder.textViewCompletionPercentage.setText(courseProgression + " %");
        }

        // A new click listener replaces the previous one, so a recycled card passes on the course
        // it now shows.
        coursesViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickCourse(course);
                }
            }
        });
        // Picasso ties the load to this ImageView, so a newer request for a recycled view takes
        // over from the older one.
        Picasso.with(mContext).load(course.getImageUrl()).into(coursesViewHolder.image);

        // Phones keep the layout params set at inflation.
        if (ScreenUtils.isTablet())
            manageSpecialMarginsForCourses(coursesViewHolder, position);
    }

    @Override
    public int getItemCount() {
        return (courses != null) ? courses.size() : 0;
    }

    private void manageSpecialMarginsForCourses(SearchResultsViewHolder customViewHolder, int position) {

        // Dimensions are truncated to whole pixels.
        int width = (int) mContext.getResources().getDimension(R.dimen.home_cardview_width);
        int height = (int) mContext.getResources().getDimension(R.dimen.home_cardview_height);
        double imageRatio = 0.59;

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
        customViewHolder.itemView.setLayoutParams(lp);
        // The image is as wide as the card and 59% of its height, e.g. a 300 px card gives a 177
        // px image.
        customViewHolder.image.setLayoutParams(new RelativeLayout.LayoutParams(width, (int) (height * imageRatio)));
    }
    //----------------------------------------------------------------------------------------------
    /// Inner Classes

    public class SearchResultsViewHolder extends RecyclerView.ViewHolder {

        /**
         * Views are looked up once by id and reused on every bind.
         */
        protected ImageView image;
        protected TextView textViewTitle;
        protected TextView textViewViews;
        protected CheckBox checkboxLiked;
        protected RatingBar ratingBarStars;

        // Progression
        protected TextView textViewCompletionPercentage;
        protected ProgressBar progressBar;
        /**
         * Shown only for completed courses.
         */
        protected RelativeLayout courseAttestationLayout;
        /**
         * Holds the progress bar and percentage; shown only for courses in progress.
         */
        protected RelativeLayout courseProgressionLayout;
        protected TextView textViewPrice;
        // CardView
        protected CardView cardView;


        public SearchResultsViewHolder(View view) {
            super(view);
            this.cardView = (CardView) view.findViewById(R.id.cardView);
            this.image = (ImageView) view.findViewById(R.id.course_image);
            this.textViewTitle = (TextView) view.findViewById(R.id.course_title);
            this.textViewViews = (TextView) view.findViewById(R.id.course_views);
            this.checkboxLiked = (CheckBox) view.findViewById(R.id.course_liked);
            this.textViewCompletionPercentage = (TextView) view.findViewById(R.id.course_percentage);
            this.ratingBarStars = (RatingBar) view.findViewById(R.id.course_rating);

            progressBar = (ProgressBar) view.findViewById(R.id.course_progress_bar);
            courseAttestationLayout = (RelativeLayout) view.findViewById(R.id.course_attestation);
            courseProgressionLayout = (RelativeLayout) view.findViewById(R.id.course_progression);
            textViewPrice = (TextView) view.findViewById(R.id.course_price);

        }

    }

}
