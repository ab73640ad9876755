/*
 * Shows courses from a RealmResults as horizontal cards in a RecyclerView. onCreateViewHolder
 * inflates the card and caches its subviews in a RecommendedViewHolder. onBindViewHolder takes the
 * course at that position, fills title, views, rating, like state and the progress, price or
 * attestation block through configureViewHolderWithCourse, then attaches the like and card
 * listeners and loads the image with Picasso. Like toggles go to FavoritesHelper and card taps go
 * to the listener when one is set. The category constructor leaves mCourses null, so an adapter
 * built that way reports zero items and binds nothing.
 */
package com.elvavia.android2.UI.Adapters.Details;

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
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvavia.android2.Model.Category;
import com.elvavia.android2.Model.Course;
import com.elvavia.android2.R;
import com.elvavia.android2.UI.Helpers.FavoritesHelper;
import com.squareup.picasso.Picasso;

import io.realm.RealmResults;

import java.text.NumberFormat;

/**
 * This class manages CardViews
 */
public class HorizontalRecommendedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public RealmResults<Course> mCourses;
    public RealmResults<Category> mCategories;

    private Context mContext;
    private HorizontalRecommendedAdapterListener listener;

    public void setListener(HorizontalRecommendedAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Subview lookups are done once per inflated card, so rebinding a recycled card does no
     * findViewById calls.
     */
    public class RecommendedViewHolder extends RecyclerView.ViewHolder {

        protected ImageView image;
        protected TextView textViewTitle;
        protected TextView textViewViews;
        protected CheckBox checkboxLiked;
        protected TextView textViewCompletionPercentage;
        protected RatingBar ratingBarStars;
        protected ProgressBar progressBar;
        protected RelativeLayout courseAttestationLayout;
        protected RelativeLayout courseProgressionLayout;
        protected TextView textViewPrice;
        protected View contentView;


        public RecommendedViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.course_image);
            textViewTitle = (TextView) view.findViewById(R.id.course_title);
            textViewViews = (TextView) view.findViewById(R.id.course_views);
            checkboxLiked = (CheckBox) view.findViewById(R.id.course_liked);
            textViewCompletionPercentage = (TextView) view.findViewById(R.id.course_percentage);
            ratingBarStars = (RatingBar) view.findViewById(R.id.course_rating);
            progressBar = (ProgressBar) view.findViewById(R.id.course_progress_bar);
            courseAttestationLayout = (RelativeLayout) view.findViewById(R.id.course_attestation);
            courseProgressionLayout = (RelativeLayout) view.findViewById(R.id.course_progression);
            textViewPrice = (TextView) view.findViewById(R.id.course_price);
            contentView = view.findViewById(R.id.contentView);
        }
    }

    public HorizontalRecommendedAdapter(Context context, RealmResults<Course> courses) {
        mCourses = courses;
        mContext = context;

    }


    /**
     * The parameter order is swapped from the course constructor. Both lists erase to
     * RealmResults, so the order is what keeps the two signatures distinct.
     */
    public HorizontalRecommendedAdapter(RealmResults<Category> categories, Context context){
        mCategories = categories;
        mContext = context;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // Inflating with a null parent drops the layout params of the XML root. Hence the explicit
        // params below: full width, wrapped height, and a 15 pixel bottom margin, since setMargins
        // takes pixels.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardview_course_horizontal_tablet, null);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 15);
        v.setLayoutParams(layoutParams);

        RecyclerView.ViewHolder viewHolder = new RecommendedViewHolder(v);
        return viewHolder;


    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder customViewHolder, int position) {


        // onCreateViewHolder only ever creates RecommendedViewHolder, so this cast holds for every
        // position.
        RecommendedViewHolder coursesViewHolder = (RecommendedViewHolder)customViewHolder;

        final Course course = mCourses.get(position);

        configureViewHolderWithCourse(coursesViewHolder, course);

        // The like listener is attached only after configureViewHolderWithCourse has set the
        // checkbox. It captures this binding's course id, so a toggle on a recycled card reports
        // the course it now shows.
        coursesViewHolder.checkboxLiked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                FavoritesHelper.manageClickOnLike(mContext, buttonView, isChecked, course.getIdentifier());
            }
        });

        coursesViewHolder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickCourse(course);
                }
            }
        });

        // Every bind starts a new load, so a recycled card's image is replaced by the one for its
        // current course.
        Picasso.with(mContext)
                .load(course.getImageUrl())
                .into(coursesViewHolder.image);

    }

    private void configureViewHolderWithCourse(RecommendedViewHolder coursesViewHolder, Course course) {

        coursesViewHolder.textViewTitle.setText(course.getTitle());

        String views = mContext.getResources().getString(R.string.course_views);
        NumberFormat formatter = NumberFormat.getInstance();
        // The count is formatted with the default locale's grouping. In an English locale, 12345
        // becomes "12,345", followed by a space and the course_views string.
        coursesViewHolder.textViewViews.setText(formatter.format(course.getViews()) + " " + views);

        coursesViewHolder.ratingBarStars.setRating(course.getRating());

        // Drop the listener of a recycled holder so setChecked doesn't report a like for the previous course
        coursesViewHolder.checkboxLiked.setOnCheckedChangeListener(null);
        coursesViewHolder.checkboxLiked.setChecked(course.isLiked());


        // Exactly one block is shown per case, and every branch sets the visibility of all three
        // blocks because a recycled holder may still show another course's block. Cases: 100 shows
        // the attestation, 0 on a locked course shows the price, and 0 on an unlocked course shows
        // the begin label. Any other value, such as 42, shows the bar and "42 %".
        int courseProgression = course.getProgress();

        // With a maximum of 100, the progress value below fills the bar as a percentage.
        coursesViewHolder.progressBar.setMax(100);

        if (courseProgression == 100) {

            coursesViewHolder.courseAttestationLayout.setVisibility(View.VISIBLE);
            coursesViewHolder.courseProgressionLayout.setVisibility(View.GONE);
            coursesViewHolder.textViewPrice.setVisibility(View.GONE);

        } else if (courseProgression == 0 && course.isLocked()) {

            coursesViewHolder.courseAttestationLayout.setVisibility(View.GONE);
            coursesViewHolder.courseProgressionLayout.setVisibility(View.GONE);
            coursesViewHolder.textViewPrice.setVisibility(View.VISIBLE);
            coursesViewHolder.textViewPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.text_default_dp));
            // Resets to a normal face because a recycled holder may still carry the bold Font_Bold
            // appearance set by the begin-label branch.
            coursesViewHolder.textViewPrice.setTypeface(null, Typeface.NORMAL);
            // The price uses the same locale formatter, so 49 shows as "49 €".
            coursesViewHolder.textViewPrice.setText(formatter.format(course.getPrice()) + " €");

        } else if (courseProgression == 0 && !course.isLocked()) {

            coursesViewHolder.courseAttestationLayout.setVisibility(View.GONE);
            coursesViewHolder.courseProgressionLayout.setVisibility(View.GONE);
            coursesViewHolder.textViewPrice.setVisibility(View.VISIBLE);
            coursesViewHolder.textViewPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.text_small_dp));
            // The Context-taking setTextAppearance is the only form before API 23; the id-only
            // form exists from API 23 on.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                coursesViewHolder.textViewPrice.setTextAppearance(mContext, R.style.Font_Bold);
            } else {
                coursesViewHolder.textViewPrice.setTextAppearance(R.style.Font_Bold);
            }
            coursesViewHolder.textViewPrice.setText(R.string.course_begin);

        } else {

            coursesViewHolder.courseAttestationLayout.setVisibility(View.GONE);
            coursesViewHolder.textViewPrice.setVisibility(View.GONE);
            coursesViewHolder.courseProgressionLayout.setVisibility(View.VISIBLE);
            coursesViewHolder.progressBar.setProgress(course.getProgress());
            coursesViewHolder.textViewCompletionPercentage.setText(courseProgression + " %");
        }
    }

    // Return the size of the data
    @Override
    public int getItemCount() {

        // A null list, as left by the category constructor, counts as zero rows.
        return mCourses != null ? mCourses.size() : 0;
    }

    public interface HorizontalRecommendedAdapterListener {
        void onClickCourse(Course course);
    }
}
