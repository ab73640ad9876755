/*
 * Shows the current user's favorite courses as a list, or a blank screen with favorites texts when
 * there are none, and lets the user remove a favorite by swiping its row and confirming.
 * Construction runs init, which inflates the shared course pager layout, binds views and builds
 * the list from a live Realm result from UserManager. A change listener on that result redraws the
 * adapter and switches between list and blank screen as favorites change. Removal is a request
 * through UserManager.removeFromFavorites, and any error it returns is passed to DialogUtils for
 * display.
 */
package com.elvavia.android2.UI.Views.Courses;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import carbon.widget.RecyclerView;

import com.elvavia.android2.Business.Listeners.RequestListener;
import com.elvavia.android2.Business.Managers.UserManager;
import com.elvavia.android2.Model.Course;
import com.elvavia.android2.R;
import com.elvavia.android2.UI.Activities.CourseDetails.CourseDetailsActivity;
import com.elvavia.android2.UI.Adapters.Courses.CoursesRecyclerAdapter;
import com.elvavia.android2.UI.Utils.CourseHorizontalCardView;
import com.elvavia.android2.Utils.DialogUtils;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

public class CourseFavoriteView extends RelativeLayout {

    private Context mContext;
    private LayoutInflater mInflater;
    private CoursesRecyclerAdapter coursesRecyclerAdapter;
    private RealmResults<Course> coursesFavorite;
    private RealmChangeListener mChangeListener;


    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.blankScreen)
    View blankScreen;
    @BindView(R.id.blankMessage)
    TextView blankMessage;
    @BindView(R.id.blankTitle)
    TextView blankTitle;

    public CourseFavoriteView(Context context) {
        super(context);
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        init();
    }

    public CourseFavoriteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        init();
    }

    public CourseFavoriteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        init();
    }


    public void init() {
        mInflater.inflate(R.layout.view_course_pager, this, true);
        ButterKnife.bind(this);
        displayFavoriteCourse();
    }

    private void displayFavoriteCourse() {
        // Returns before any setup if there is no context or the layout binding produced no
        // recyclerView.
        if (mContext == null || recyclerView == null) {
            return;
        }

        // Same query path as the purchases view, with FAVORITES selecting which course list is
        // returned.
        coursesFavorite = UserManager.getResultsForUserCourseType(UserManager.UserCoursesType.FAVORITES);

        // Handles both directions: results that become non-empty show the list, and results that
        // become empty show the blank screen again, so removing the last favorite falls back to
        // the favorites texts.
        mChangeListener = new RealmChangeListener() {
            @Override
            public void onChange(Object element) {
                coursesRecyclerAdapter.notifyDataSetChanged();
                if(!coursesFavorite.isEmpty()) {
                    hideBlankScreen();
                }else {
                    displayBlankScreen();
                }
            }
        };

        // A null result shows the blank screen and sets up neither adapter nor listener, so
        // coursesRecyclerAdapter stays null.
        if (coursesFavorite == null) {
            displayBlankScreen();

        } else {
            coursesFavorite.addChangeListener(mChangeListener);

            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            recyclerView.setHasFixedSize(true);

            coursesRecyclerAdapter =  new CoursesRecyclerAdapter(mContext, coursesFavorite);
            // Row taps come through the adapter's listener, which hands over the Course itself, so
            // no position lookup is needed for opening details.
            coursesRecyclerAdapter.setListener(new CoursesRecyclerAdapter.CourseRecyclerAdapterListener() {
                @Override
                public void onClickCourse(Course course) {
                    Intent details = new Intent(mContext, CourseDetailsActivity.class);
                    details.putExtra("courseId", course.getIdentifier());
                    mContext.startActivity(details);
                }
            });
            recyclerView.setAdapter(coursesRecyclerAdapter);
            coursesRecyclerAdapter.setOnItemSwipeListener(new CoursesRecyclerAdapter.OnItemSwipeListener() {
                @Override public void onItemSwiped(final CourseHorizontalCardView cardView, final int position) {

                    // Confirming runs swipeBack, then the removal request; the row goes when the
                    // change listener sees the refetched favorites. Cancelling only swipes the card
                    // back.
                    AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                            .setPositiveButton(mContext.getResources().getString(R.string.common_delete), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    cardView.swipeBack();
                                    // The course is looked up by position in coursesFavorite when
                                    // the delete button is pressed, so the live results must still
                                    // hold that row then; position 2 needs at least 3 favorites.
                                    removeFavorite(coursesFavorite.get(position).getIdentifier());
                                }
                            })
                            .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    cardView.swipeBack();
                                }
                            })

                            .create();
                    alertDialog.setTitle(mContext.getResources().getString(R.string.mycourses_favorites_delete_title));
                    alertDialog.setMessage(mContext.getResources().getString(R.string.mycourses_favorites_delete_message));
                    alertDialog.show();
                }
            });

            // Empty but non-null results keep the adapter and listener, so a favorite added later
            // brings the list back through the listener.
            if (coursesFavorite.isEmpty()) {
                displayBlankScreen();
            }
        }

    }

    /**
     * Fills the blank screen with the favorites texts and hides the list, so exactly one of the
     * two is visible.
     */
    private void displayBlankScreen(){
        blankTitle.setText(getResources().getString(R.string.blank_favorited_title));
        blankMessage.setText(getResources().getString(R.string.blank_favorited_message));
        recyclerView.setVisibility(GONE);
        blankScreen.setVisibility(VISIBLE);
    }

    private void hideBlankScreen(){
        recyclerView.setVisibility(VISIBLE);
        blankScreen.setVisibility(GONE);
    }
    /**
     * Sends the removal and, on completion, passes the returned error string with
     * Toast.LENGTH_LONG to DialogUtils.displayErrorIfNeeded, which decides whether there is
     * anything to show; the row itself disappears only when the change listener sees the updated
     * favorites.
     */
    private void removeFavorite(String courseID) {
        UserManager.removeFromFavorites(courseID, new RequestListener() {
            @Override
            public void onCompleted(String error) {
                DialogUtils.displayErrorIfNeeded(mContext, error, Toast.LENGTH_LONG);
            }
        });
    }
}
