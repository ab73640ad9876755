/*
 * Supplies the cards for one row on the home screen: course cards from a RealmResults<Course>, or
 * category cards from a RealmResults<Category>. The constructor sets which list is filled.
 * setSectionCategory(true) must also be called for the category form before the RecyclerView
 * requests views, because onCreateViewHolder, onBindViewHolder and getItemCount all branch on that
 * flag and not on which list is set. Binding a course fills the card from the Course, wires the
 * like checkbox and card click, loads the image with Picasso and sizes the card. Binding a
 * category hands the card to CategoryViewHolder, then adds a click and sizing. Clicks leave
 * through the public listener field when it is set.
 */
package com.elvavia.android2.UI.Adapters.Home;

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

import com.elvavia.android2.Model.Category;
import com.elvavia.android2.Model.Course;
import com.elvavia.android2.R;
import com.elvavia.android2.UI.Helpers.FavoritesHelper;
import com.elvavia.android2.UI.Views.Categories.CategoryViewHolder;
import com.elvavia.android2.Utils.ScreenUtils;
import com.squareup.picasso.Picasso;

import io.realm.RealmResults;

import java.text.NumberFormat;

public class SectionDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Only the first constructor fills mCourses and only the second fills mCategories, so in each
     * mode the other list stays null.
     */
    public RealmResults<Course> mCourses;
    public RealmResults<Category> mCategories;
    /**
     * Chooses the larger headline card dimensions and image ratio in
     * manageSpecialMarginsForCourses; it has no effect on category cards.
     */
    private boolean isHeadline;
    private Context mContext;
    /**
     * Defaults to false, so an adapter built with the category constructor still reads mCourses
     * until setSectionCategory(true) is called; getItemCount then returns 0 because mCourses is
     * null.
     */
    private boolean isSectionCategory;

    public SectionDetailsAdapter(Context context, RealmResults<Course> courses) {
        this.mCourses = courses;
        this.mContext = context;
    }

    /**
     * The parameter order is reversed compared with the course constructor because
     * RealmResults<Course> and RealmResults<Category> erase to the same type, so the overloads can
     * differ only by order.
     */
    public SectionDetailsAdapter(RealmResults<Category> categories, Context context) {
        this.mCategories = categories;
        this.mContext = context;
    }

    /**
     * Set before binding; it is read each time a course card is sized.
     */
    public void setHeadline(boolean isHeadline) {
        this.isHeadline = isHeadline;
    }

    public void setSectionCategory(boolean sectionCategory) {
        isSectionCategory = sectionCategory;
    }

    /**
     * viewType is ignored and the mode flag alone picks the layout. Inflating with a null parent
     * drops the root's XML layout attributes, so the bind methods set LayoutParams on itemView.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        View v = null;

        if (!isSectionCategory) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardview_course_vertical, null);
            viewHolder = new SectionDetailsViewHolder(v);
        } else {

            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardview_category, null);
            viewHolder = new CategoryViewHolder(v);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder customViewHolder, final int position) {

        // The cast holds only if the mode flag has not changed since the holders were created.
        if (!isSectionCategory) {
            final SectionDetailsViewHolder coursesViewHolder = (SectionDetailsViewHolder) customViewHolder;
            final Course course = mCourses.get(position);
            configureViewHolderWithCourse(coursesViewHolder, course);

            // Registered after configureViewHolderWithCourse has set the checked state, so it
            // reports taps only; it captures this position's course and replaces the listener of a
            // recycled holder.
            coursesViewHolder.checkboxLiked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    FavoritesHelper.manageClickOnLike(mContext, buttonView, isChecked, course.getIdentifier());
                }
            });

            // listener is read when the click happens, so it can be assigned after binding; a null
            // listener makes the click a no-op.
            coursesViewHolder.clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClickCourseCardView(course);
                    }
                }
            });

            Picasso.with(mContext).load(course.getImageUrl()).into(coursesViewHolder.image);
            // Run on every bind because a recycled holder can move from an edge position, which
            // has a margin, to a middle one, which has none.
            manageSpecialMarginsForCourses(coursesViewHolder, position);


        } else {

            final CategoryViewHolder categoryViewHolder = (CategoryViewHolder) customViewHolder;
            final Category category = mCategories.get(position);
            // bindViewWithCategory returns the holder whose backgroundImage then receives the
            // click.
            CategoryViewHolder viewHodler = categoryViewHolder.bindViewWithCategory(mContext, category);

            viewHodler.backgroundImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClickCategoryCardView(category);
                    }
                }
            });

            manageLayoutForCategories(categoryViewHolder, position );

        }

    }

    /**
     * Picks one of four states from progress and lock: 100 shows the attestation, 0 and locked
     * shows the price, 0 and unlocked shows the begin label, and any other value shows the bar.
     * For example, 42 shows the bar at 42 with "42 %". Values below 0 or above 100 also fall into
     * the bar branch.
     */
    private void configureViewHolderWithCourse(SectionDetailsViewHolder coursesViewHolder, Course course) {
        coursesViewHolder.textViewTitle.setText(course.getTitle());

        String views = mContext.getResources().getString(R.string.course_views);
        // Uses the default locale's grouping, so 12345 views become "12,345" in an English locale.
        NumberFormat formatter = NumberFormat.getInstance();
        coursesViewHolder.textViewViews.setText(formatter.format(course.getViews()) + " " + views);
        coursesViewHolder.ratingBarStars.setRating(course.getRating());
        // Drop the listener of a recycled holder so setChecked doesn't report a like for the previous course
        coursesViewHolder.checkboxLiked.setOnCheckedChangeListener(null);
        coursesViewHolder.checkboxLiked.setChecked(course.isLiked());
        int courseProgression = course.getProgress();
        // A maximum of 100 makes the progress value read directly as a percentage.
        coursesViewHolder.progressBar.setMax(100);

        if (courseProgression == 100) {
            coursesViewHolder.courseAttestationLayout.setVisibility(View.VISIBLE);
            coursesViewHolder.courseProgressionLayout.setVisibility(View.GONE);
            coursesViewHolder.textViewPrice.setVisibility(View.GONE);

        } else if (courseProgression == 0 && course.isLocked()) {

            coursesViewHolder.courseAttestationLayout.setVisibility(View.GONE);
            coursesViewHolder.courseProgressionLayout.setVisibility(View.GONE);
            coursesViewHolder.textViewPrice.setVisibility(View.VISIBLE);
            // Size and typeface are reset here because a recycled holder may still carry the bold
            // begin style from the unlocked branch.
            coursesViewHolder.textViewPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.text_default_dp));
            coursesViewHolder.textViewPrice.setTypeface(null, Typeface.NORMAL);
            coursesViewHolder.textViewPrice.setText(formatter.format(course.getPrice()) + " \u20ac");
        } else if (courseProgression == 0 && !course.isLocked()) {
            coursesViewHolder.courseAttestationLayout.setVisibility(View.GONE);
            coursesViewHolder.courseProgressionLayout.setVisibility(View.GONE);
            coursesViewHolder.textViewPrice.setVisibility(View.VISIBLE);
            coursesViewHolder.textViewPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.text_small_dp));
            // setTextAppearance(int) exists only from API 23 (M); older versions need the Context
            // overload.
            if (Build.VERSION.SDK_INT <  Build.VERSION_CODES.M) {
                coursesViewHolder.textViewPrice.setTextAppearance(mContext, R.style.Font_Bold);
            } else {
                coursesViewHolder.textViewPrice.setTextAppearance(R.style.Font_Bold);
            }

            coursesViewHolder.textViewPrice.setText(R.string.course_begin);

        } else { // 0 < progression < 100

            coursesViewHolder.courseAttestationLayout.setVisibility(View.GONE);
            coursesViewHolder.textViewPrice.setVisibility(View.GONE);
            coursesViewHolder.courseProgressionLayout.setVisibility(View.VISIBLE);
            coursesViewHolder.progressBar.setProgress(course.getProgress());
            coursesViewHolder.textViewCompletionPercentage.setText(courseProgression + " %");
        }

        // Raises the checkbox above its siblings in the parent's drawing order, so it stays
        // visible on top of the card.
        coursesViewHolder.checkboxLiked.bringToFront();

    }

    /**
     * Gives the first card a left margin and the last a right margin. With 5 courses, position 0
     * gets the left margin and position 4 the right. With a single course, position 0 is also last
     * and gets only the right margin. The image height is height times the ratio, so a 300 px
     * headline card gets a 189 px image.
     */
    private void manageSpecialMarginsForCourses(SectionDetailsViewHolder customViewHolder, int position) {
        int rightMargin = 0, leftMargin = 0;
        int margin = (int) mContext.getResources().getDimension(R.dimen.margin_mid);

        int width = isHeadline ? (int) mContext.getResources().getDimension(R.dimen.home_cardview_headline_width) : (int) mContext.getResources().getDimension(R.dimen.home_cardview_width);
        int height = isHeadline ? (int) mContext.getResources().getDimension(R.dimen.home_cardview_headline_height) : (int) mContext.getResources().getDimension(R.dimen.home_cardview_height);
        double imageRatio = isHeadline ? 0.63 : 0.59;


        if (position == mCourses.size() - 1) {
            rightMargin = margin;
        } else if (position == 0) {
            leftMargin = margin;
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
        lp.setMargins(leftMargin, 0, rightMargin, 0);
        customViewHolder.itemView.setLayoutParams(lp);
        customViewHolder.image.setLayoutParams(new RelativeLayout.LayoutParams(width, (int) (height * imageRatio)));
    }

    /**
     * Positions 0 and 1 get the left margin; in the two-row horizontal grid that SectionsAdapter
     * uses on tablets, these form the first column. With 2 categories, position 1 is also last and
     * gets only the right margin.
     */
    private void manageLayoutForCategories(RecyclerView.ViewHolder customViewHolder, int position ) {

        int rightMargin = 0, leftMargin = 0;
        boolean isTablet = ScreenUtils.isTablet();
        int margin = (int) mContext.getResources().getDimension(R.dimen.margin_mid);
        int width = (int) mContext.getResources().getDimension(R.dimen.home_cardview_category_width);
        int height = (int) mContext.getResources().getDimension(R.dimen.home_cardview_category_height);

        if (position == mCategories.size() - 1) {
            rightMargin = margin;
        } else if (position == 0 || position == 1) {

            if (isTablet) {
                leftMargin = margin;

            } else {
                leftMargin = margin;
            }
        }


        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
        lp.setMargins(leftMargin, 0, rightMargin, 0);
        customViewHolder.itemView.setLayoutParams(lp);
    }

    /**
     * Counts only the list that matches the current mode and returns 0 when that list is null.
     */
    @Override
    public int getItemCount() {
        int nbItems = 0;

        if (isSectionCategory) {
            nbItems = mCategories != null ? mCategories.size() : 0;
        } else {
            nbItems = mCourses != null ? mCourses.size() : 0;
        }

        return nbItems;
    }

    /**
     * Only onClickCourseCardView fires in course mode and only onClickCategoryCardView in category
     * mode.
     */
    public interface SectionDetailsListener {
        void onClickCourseCardView(Course course);
        void onClickCategoryCardView(Category category);
    }

    /**
     * Public and may stay null; the click handlers check it each time they run.
     */
    public SectionDetailsListener listener;

    /**
     * Looks up the views of cardview_course_vertical once per holder, so binding only sets their
     * contents.
     */
    public class SectionDetailsViewHolder extends RecyclerView.ViewHolder {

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
        protected View clickView;


        public SectionDetailsViewHolder(View view) {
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
            clickView = view.findViewById(R.id.card_selectable_view);

        }
    }
}
