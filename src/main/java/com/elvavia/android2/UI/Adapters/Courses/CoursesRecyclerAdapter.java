/*
 * Adapts Realm query results of courses into RecyclerView rows in one of three modes picked by the
 * constructor: a plain course list, a downloaded list that ends with a storage stats row, or an
 * in-progress list followed by a tappable separator that expands or collapses a section of
 * finished courses. getItemCount and getItemViewType both read the mode flags and the shared
 * isVisible flag, so positions map to rows consistently. onBindViewHolder fills each row from that
 * mapping and wires clicks, swipes and likes back to listeners set by the host.
 */
package com.elvavia.android2.UI.Adapters.Courses;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvavia.android2.Business.Managers.UserManager;
import com.elvavia.android2.Model.Chapter;
import com.elvavia.android2.Model.Course;
import com.elvavia.android2.Model.DownloadedVideo;
import com.elvavia.android2.R;
import com.elvavia.android2.UI.Helpers.FavoritesHelper;
import com.elvavia.android2.UI.Utils.CourseHorizontalCardView;
import com.elvavia.android2.UI.Views.Details.DownloadButtonView;
import com.elvavia.android2.UI.Views.Details.LoaderView;
import com.elvavia.android2.Utils.FileUtils;
import com.elvavia.android2.Utils.StringUtils;
import com.squareup.picasso.Picasso;

import io.realm.RealmList;
import io.realm.RealmResults;

import java.text.NumberFormat;

public class CoursesRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Main list, bound at positions 0 to size-1 in every mode; null yields an empty adapter.
     */
    private RealmResults<Course> courses;
    /**
     * Finished courses shown after the separator; set only by the in-progress constructor, so it
     * stays null in the other modes.
     */
    private RealmResults<Course> coursesFinished;
    private CourseRecyclerAdapterListener listener;
    private CourseDownloadedAdapterListener listenerDelete;
    private CourseFinishedAdapterListener listenerFinished;

    private boolean isForDownloadedView;
    private boolean isForInProgress;
    /**
     * Card swipe and click callbacks are attached in onBindViewHolder only while this is non-null,
     * so a list without it gets neither swipe nor card-click handling.
     */
    private OnItemSwipeListener itemSwipeListener;

    /**
     * View type values returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; they only need to be distinct.
     */
    private static final int VIEW_TYPE_COURSE = 0;
    private static final int VIEW_TYPE_STATS = 1;
    private static final int VIEW_TYPE_SEPARATOR = 2;
    private static final int VIEW_TYPE_COURSE_FINISHED = 3;
    /**
     * Whether the finished section is expanded; flipped by the separator click and read by
     * getItemCount, starting collapsed.
     */
    private boolean isVisible = false;

    public interface CourseRecyclerAdapterListener {
        void onClickCourse(Course course);
    }

    public interface CourseDownloadedAdapterListener {
        void onClickDeleteAll();
    }

    public interface CourseFinishedAdapterListener {
        void onClickShowFinished(boolean isVisible);
    }

    public CoursesRecyclerAdapter(Context context, RealmResults<Course> courses) {
        this.mContext = context;
        this.courses = courses;
        isForDownloadedView = false;
        isForInProgress = false;
    }

    /**
     * In-progress mode when isForInProgress is true: courses, then a separator row, then finished
     * courses once expanded.
     */
    public CoursesRecyclerAdapter(Context context, RealmResults<Course> courses, RealmResults<Course> courses_finished, boolean isForInProgress) {
        this.courses = courses;
        this.coursesFinished = courses_finished;
        this.mContext = context;
        isForDownloadedView = false;
        this.isForInProgress = isForInProgress;
    }

    /**
     * With forDownloadedView true, each course row shows download details and a stats row is
     * appended after the last course.
     */
    public CoursesRecyclerAdapter(Context context, RealmResults<Course> courses, boolean forDownloadedView) {
        this.courses = courses;
        this.mContext = context;
        isForInProgress = false;
        isForDownloadedView = forDownloadedView;
    }

    public RealmResults<Course> getCourses() {
        return courses;
    }

    /**
     * Only swaps the reference; the adapter sends no change notification here, so the caller has
     * to notify for the list to redraw.
     */
    public void setCourses(RealmResults<Course> mCourses) {
        this.courses = mCourses;
    }

    public void setListener(CourseRecyclerAdapterListener listener) {
        this.listener = listener;
    }

    public void setDownloadedListener(CourseDownloadedAdapterListener listener){
        this.listenerDelete = listener;
    }

    public void setFinishedListener(CourseFinishedAdapterListener listener){this.listenerFinished = listener;}

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        View view;

        switch (viewType) {
            case VIEW_TYPE_COURSE:
                // Both course view types share this layout; only onBindViewHolder tells them apart
                // by which list it reads.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_course_horizontal, parent, false);
                viewHolder = new CoursesRecyclerViewHolder(view);
                break;

            case VIEW_TYPE_COURSE_FINISHED:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_course_horizontal, parent, false);
                viewHolder = new CoursesRecyclerViewHolder(view);
                break;

            case VIEW_TYPE_STATS:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_stats, parent, false);
                viewHolder = new StatsViewHolder(view);
                break;

            case VIEW_TYPE_SEPARATOR:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_separator_downloaded, parent, false);
                viewHolder = new SeparatorViewHolder(view);
                break;
        }

        return viewHolder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        int viewType = getItemViewType(position);
        if (viewType == VIEW_TYPE_COURSE || viewType == VIEW_TYPE_COURSE_FINISHED) {
            final Course course;

            final CoursesRecyclerViewHolder coursesViewHolder = (CoursesRecyclerViewHolder) holder;

            // Finished rows sit after the courses and the separator, so the index skips both: with
            // 3 courses, position 4 maps to coursesFinished index 0.
            if(viewType == VIEW_TYPE_COURSE)
                 course = courses.get(position);
            else
                course = coursesFinished.get(position - 1 - courses.size());

            /*Title, views, rating, liked checkbox*/
            coursesViewHolder.textViewTitle.setText(course.getTitle());

            /*For currency and string integration, we use numberFormat*/
            String views = mContext.getResources().getString(R.string.course_views);
            // Locale-aware formatting, so 12345 views reads as 12,345 in English or 12 345 in
            // French.
            NumberFormat formatter = NumberFormat.getInstance();

            coursesViewHolder.textViewViews.setText(formatter.format(course.getViews()) + " " + views);
            coursesViewHolder.ratingBarStars.setRating(course.getRating());
            // Drop the listener of a recycled holder so setChecked doesn't report a like for the previous course
            coursesViewHolder.checkboxLiked.setOnCheckedChangeListener(null);
            coursesViewHolder.checkboxLiked.setChecked(course.isLiked());

            /*Display rows depending on if course is locked, downloaded ...*/

            int courseProgression = course.getProgress();
            // The percentage read from getProgress is drawn against a fixed maximum of 100.
            coursesViewHolder.progressBar.setMax(100);

            // Outside the downloaded view exactly one of attestation, price or progress is shown,
            // so each branch sets all three visibilities to clear what a recycled row showed.
            if (!isForDownloadedView) {
                // Progress 100 shows the attestation; progress 0 shows the price when locked or a
                // bold begin label when unlocked; anything else, such as 45, shows the bar at 45
                // and the text "45 %".
                if (courseProgression == 100) {
                    coursesViewHolder.courseAttestationLayout.setVisibility(View.VISIBLE);
                    coursesViewHolder.courseProgressionLayout.setVisibility(View.GONE);
                    coursesViewHolder.textViewPrice.setVisibility(View.GONE);
                } else if (courseProgression == 0 && course.isLocked()) {
                    coursesViewHolder.courseAttestationLayout.setVisibility(View.GONE);
                    coursesViewHolder.courseProgressionLayout.setVisibility(View.GONE);
                    coursesViewHolder.textViewPrice.setVisibility(View.VISIBLE);
                    // Size and typeface are reset here because the unlocked branch may have left a
                    // recycled row with small bold text.
                    coursesViewHolder.textViewPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.text_default_dp));
                    coursesViewHolder.textViewPrice.setTypeface(null, Typeface.NORMAL);
                    coursesViewHolder.textViewPrice.setText(formatter.format(course.getPrice()) + " €");
                } else if (courseProgression == 0 && !course.isLocked()) {

                    coursesViewHolder.courseAttestationLayout.setVisibility(View.GONE);
                    coursesViewHolder.courseProgressionLayout.setVisibility(View.GONE);
                    coursesViewHolder.textViewPrice.setVisibility(View.VISIBLE);
                    coursesViewHolder.textViewPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.text_small_dp));
                    // Below API 23 only the Context-taking setTextAppearance overload exists; from
                    // API 23 the single-argument form is used.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                        coursesViewHolder.textViewPrice.setTextAppearance(mContext, R.style.Font_Bold);
                    else
                        coursesViewHolder.textViewPrice.setTextAppearance(R.style.Font_Bold);
                    coursesViewHolder.textViewPrice.setText(R.string.course_begin);

                } else {
                    coursesViewHolder.courseAttestationLayout.setVisibility(View.GONE);
                    coursesViewHolder.textViewPrice.setVisibility(View.GONE);
                    coursesViewHolder.courseProgressionLayout.setVisibility(View.VISIBLE);
                    coursesViewHolder.progressBar.setProgress(course.getProgress());
                    coursesViewHolder.textViewCompletionPercentage.setText(courseProgression + " %");
                }
            } else {
                // The downloaded view hides both progress sections and shows the download block
                // instead, whatever the course progress.
                coursesViewHolder.courseAttestationLayout.setVisibility(View.GONE);
                coursesViewHolder.courseProgressionLayout.setVisibility(View.GONE);
                coursesViewHolder.courseDownloadedLayout.setVisibility(View.VISIBLE);

                /*Get downloaded videos and chapters*/
                String courseId = course.getIdentifier();
                RealmResults<DownloadedVideo> videos = DownloadedVideo.getAllDownloadedVideoWithUserIdAndCourseId(UserManager.currentUser().getIdentifier(), courseId);
                RealmList<Chapter> chapters = course.getChapters();
                int totalLesson = 0;

                // Total lessons across all chapters is the denominator of the "x sur y" text,
                // counting every lesson whether or not it has a video on the device.
                for (Chapter c : chapters) {
                    int lessons = c.getLessons().size();
                    totalLesson = totalLesson + lessons;
                }

                long sizeVideos = 0;
                int numberVideosForThisCourse = 0 ;
                // Size adds the file size of every record for this user and course whatever its
                // state, while the count includes only records in the DOWNLOADED state.
                for (DownloadedVideo video : videos) {
                    sizeVideos += video.getFileSize();
                    if(video.getState() == DownloadedVideo.State.DOWNLOADED)
                        numberVideosForThisCourse++;
                }

                String chaineToDisplay = "";
                // Picks singular or plural wording: 0 gives a fixed zero-size text, 1 uses the
                // singular, 2 or more the plural, with the size formatted by StringUtils.
                if (numberVideosForThisCourse == 0) {
                    chaineToDisplay = 0 + " vidéo sur " + totalLesson + " | Zéro Ko";
                } else if (numberVideosForThisCourse == 1) {
                    chaineToDisplay = numberVideosForThisCourse + " vidéo sur " + totalLesson + " | " + StringUtils.getFormattedFileSize(sizeVideos);
                } else {
                    chaineToDisplay = numberVideosForThisCourse + " vidéos sur " + totalLesson + " | " + StringUtils.getFormattedFileSize(sizeVideos);
                }
                coursesViewHolder.textNumberDownloaded.setText(chaineToDisplay);

                // The row's download icon mirrors the course-level download progress, drawn as a
                // lesson-type loader.
                coursesViewHolder.iconDownload.setProgress(course.getDownloadProgress(), LoaderView.LoaderType.LESSON);

            }

            if (itemSwipeListener != null) {
                // A fresh listener replaces the previous one on each bind, so a recycled card
                // reports its current course and the position it was bound at.
                coursesViewHolder.cardView.setOnCardViewSwipeListener(new OnCardViewSwipeListener() {
                    @Override
                    public void onCardViewSwipe() {
                        // Checked again at swipe time because the adapter listener can be replaced
                        // after binding.
                        if (itemSwipeListener != null) {
                            itemSwipeListener.onItemSwiped(coursesViewHolder.cardView, position);
                        }
                    }

                    @Override
                    public void onClickCard() {
                        if (listener != null) {
                            listener.onClickCourse(course);
                        }
                    }
                });
            }

            // Picasso loads the image asynchronously into the recycled ImageView.
            Picasso.with(mContext).load(course.getImageUrl()).into(coursesViewHolder.image);

            /*Add/remove to/from my likes*/
            coursesViewHolder.checkboxLiked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Reattached only after setChecked above, so it fires for user taps and not
                    // for the state restored during binding.
                    FavoritesHelper.manageClickOnLike(mContext, buttonView, isChecked, course.getIdentifier());
                }
            });
        }else if (viewType == VIEW_TYPE_STATS) {
            /*Compute occuped size for courses*/
            StatsViewHolder statsViewHolder = (StatsViewHolder) holder;
            // Sums every downloaded video of the current user, not only the courses in this list,
            // then shows it next to the free space from FileUtils.
            long size = sizeVideos();
            statsViewHolder.useSizeOnAvailable.setText(StringUtils.getFormattedFileSize(size) + mContext.getString(R.string.space_used) + FileUtils.getAvailableSpace() + mContext.getString(R.string.space_free));
            statsViewHolder.deleteAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The host decides what deleting everything means; the adapter only forwards
                    // the tap.
                    listenerDelete.onClickDeleteAll();
                }
            });

        }else if(viewType == VIEW_TYPE_SEPARATOR){
            final SeparatorViewHolder separatorViewHolder = (SeparatorViewHolder) holder;
            separatorViewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is flipped before the notify calls so getItemCount already returns
                    // the new total when RecyclerView asks for it.
                    isVisible = !isVisible;
                    listenerFinished.onClickShowFinished(isVisible);
                    // fillAfter keeps the triangle in its rotated pose after the animation ends,
                    // so it reflects the expanded state until the next tap.
                    Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.rotate_around_center_point);
                    anim.setFillAfter(true);
                    separatorViewHolder.iconTriangle.startAnimation(anim);

                    /*Finished courses sit right after the separator*/
                    if(isVisible)
                        notifyItemRangeInserted(courses.size() + 1, coursesFinished.size());
                    else
                        notifyItemRangeRemoved(courses.size() + 1, coursesFinished.size());
                }
            });
        }
    }

    @Override
    public int getItemCount() {

        int c = 0;
        // Downloaded mode adds one stats row after the courses; with no courses it falls through
        // and yields zero rows without stats.
        if (isForDownloadedView && courses != null && !courses.isEmpty()) {
            c = courses.size() + 1;
        } else if(coursesFinished != null && !coursesFinished.isEmpty()){
            if(isVisible){
                if (courses != null) {
                    c = courses.size() + 1 + coursesFinished.size();
                }
            }else{
                if (courses != null) {
                    c = courses.size() + 1;
                }
            }
        } else if (courses != null) {
            c = courses.size();
        }
        return c;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = VIEW_TYPE_COURSE;
        // Positions at or beyond the course count are the trailing stats row in downloaded mode.
        if (isForDownloadedView) {
            if (position < courses.size()) {
                viewType = VIEW_TYPE_COURSE;
            } else if (position >= courses.size()) {
                viewType = VIEW_TYPE_STATS;
            }
        } else {
            if(isForInProgress){
                if (position < courses.size()) {
                    viewType = VIEW_TYPE_COURSE;
                } else if (position >= courses.size()) {
                    // In-progress mode puts the separator exactly at courses.size() and finished
                    // courses after it; other modes map every position to a course row.
                    if(position == courses.size())
                    viewType = VIEW_TYPE_SEPARATOR;
                    else
                        viewType = VIEW_TYPE_COURSE_FINISHED;
                }
            }
            else {
                viewType = VIEW_TYPE_COURSE;
            }
        }
        return viewType;
    }

    public void setOnItemSwipeListener(OnItemSwipeListener listener) {
        itemSwipeListener = listener;
    }

    /**
     * ViewHolders
     */
    public class CoursesRecyclerViewHolder extends RecyclerView.ViewHolder {
        /**
         * Custom card view that reports swipes and clicks through OnCardViewSwipeListener, wired
         * in onBindViewHolder.
         */
        protected CourseHorizontalCardView cardView;
        protected ImageView image;
        protected TextView textViewTitle;
        protected TextView textViewViews;
        protected CheckBox checkboxLiked;
        protected TextView textViewCompletionPercentage;
        protected RatingBar ratingBarStars;
        protected ProgressBar progressBar;

        /**
         * Three mutually exclusive status blocks that onBindViewHolder toggles per course state or
         * mode.
         */
        protected RelativeLayout courseAttestationLayout;
        protected RelativeLayout courseProgressionLayout;
        protected RelativeLayout courseDownloadedLayout;

        protected TextView textViewPrice;
        protected TextView textNumberDownloaded;
        protected DownloadButtonView iconDownload;

        protected LinearLayout contentView;

        /**
         * Looks up every child view once when the holder is created, so binding reuses the
         * references instead of searching again.
         */
        public CoursesRecyclerViewHolder(View itemView) {
            super(itemView);

            cardView = (CourseHorizontalCardView) itemView.findViewById(R.id.cardView);
            image = (ImageView) itemView.findViewById(R.id.course_image);
            textViewTitle = (TextView) itemView.findViewById(R.id.course_title);
            textViewViews = (TextView) itemView.findViewById(R.id.course_views);
            checkboxLiked = (CheckBox) itemView.findViewById(R.id.course_liked);
            textViewCompletionPercentage = (TextView) itemView.findViewById(R.id.course_percentage);
            ratingBarStars = (RatingBar) itemView.findViewById(R.id.course_rating);
            progressBar = (ProgressBar) itemView.findViewById(R.id.course_progress_bar);

            courseAttestationLayout = (RelativeLayout) itemView.findViewById(R.id.course_attestation);
            courseProgressionLayout = (RelativeLayout) itemView.findViewById(R.id.course_progression);
            courseDownloadedLayout = (RelativeLayout) itemView.findViewById(R.id.course_downloaded_video);

            textViewPrice = (TextView) itemView.findViewById(R.id.course_price);
            textNumberDownloaded = (TextView) itemView.findViewById(R.id.course_downloaded_text);
            iconDownload = (DownloadButtonView) itemView.findViewById(R.id.course_downloaded_icon);

            contentView = (LinearLayout) itemView.findViewById(R.id.contentView);
        }
    }

    /**
     * Holder for the trailing stats row in downloaded mode: storage text and a delete-all button.
     */
    public class StatsViewHolder extends RecyclerView.ViewHolder{

        protected TextView useSizeOnAvailable;
        protected TextView deleteAll;

        public StatsViewHolder(View itemView) {
            super(itemView);

            useSizeOnAvailable = (TextView)  itemView.findViewById(R.id.useSizeOnAvailable);
            deleteAll = (TextView)  itemView.findViewById(R.id.deleteAll);
        }
    }

    /**
     * Holder for the row between in-progress and finished courses; a tap on rootLayout toggles the
     * finished section and rotates iconTriangle.
     */
    public class SeparatorViewHolder extends RecyclerView.ViewHolder{

        protected RelativeLayout rootLayout;
        protected TextView separatorDownloaded;
        protected ImageView iconTriangle;

        public SeparatorViewHolder(View itemView) {
            super(itemView);

            rootLayout = (RelativeLayout)  itemView.findViewById(R.id.rootLayout);
            separatorDownloaded = (TextView)  itemView.findViewById(R.id.separatorDownloaded);
            iconTriangle = (ImageView)  itemView.findViewById(R.id.iconTriangle);
        }
    }

    /**
     * Swipe listener
     */
    public interface OnItemSwipeListener {
        /**
         * Receives the swiped card and the adapter position it was bound at, so the host can act
         * on that course.
         */
        void onItemSwiped(CourseHorizontalCardView viewSwiped, int position);
    }

    /**
     * CardView swipe listener
     */
    public interface OnCardViewSwipeListener {

        /**
         * Fired by the card view on a swipe; the adapter forwards it to OnItemSwipeListener.
         */
        void onCardViewSwipe();

        /**
         * Fired on a plain tap on the card; the adapter forwards it as onClickCourse with the
         * bound course.
         */
        void onClickCard();

    }

    /**
     * Total bytes of every downloaded video record of the current user across all courses, used
     * only by the stats row; returns 0 when there are none.
     */
    private long sizeVideos() {
        RealmResults<DownloadedVideo> downloadedVideos = DownloadedVideo.getAllDownloadedVideoWithUserId(UserManager.currentUser().getIdentifier());
        long sizeVideos = 0;
        for (DownloadedVideo video : downloadedVideos) {
            sizeVideos += video.getFileSize();
        }
        return sizeVideos;
    }
}
