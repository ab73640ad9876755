/*
 * Shows the user's in-progress and finished courses in one list backed by live Realm results, with
 * a blank message when both are empty. init inflates the layout, binds the views and builds the
 * list once. After that, a single change listener on both result sets refreshes the adapter and
 * toggles the blank screen. Tapping a course opens its details, and the adapter's show-finished
 * action scrolls to the finished section. Swiping a card asks for confirmation before removeCourse
 * removes the course and fetches the list again. Detaching from the window cancels any pending
 * removal request.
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

import com.elvavia.android2.Business.Managers.UserManager;
import com.elvavia.android2.Business.Network.JSONParser;
import com.elvavia.android2.Model.Course;
import com.elvavia.android2.R;
import com.elvavia.android2.UI.Activities.CourseDetails.CourseDetailsActivity;
import com.elvavia.android2.UI.Adapters.Courses.CoursesRecyclerAdapter;
import com.elvavia.android2.UI.Utils.CourseHorizontalCardView;
import com.elvavia.android2.Utils.DialogUtils;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class CourseInprogressView extends RelativeLayout {

    private Context mContext;
    private LayoutInflater mInflater;

    @BindView(R.id.blankScreen)
    View blankScreen;
    @BindView(R.id.blankTitle)
    TextView blankTitle;
    @BindView(R.id.blankMessage)
    TextView blankMessage;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    private CoursesRecyclerAdapter coursesRecyclerAdapter;

    /**
     * The adapter shows in-progress rows first, then one separator row, then finished rows. The
     * position arithmetic in the scroll and swipe handlers below relies on this layout.
     */
    private RealmResults<Course> coursesInprogress;
    private RealmResults<Course> coursesFinished;

    /**
     * One listener is shared by both result sets, so a change to either list refreshes the whole
     * adapter and re-checks the blank state.
     */
    private RealmChangeListener mChangeListener;
    /**
     * Holds the latest removal request so that onDetachedFromWindow can unsubscribe it.
     */
    private Subscription requestSubscription;

    /**
     * Each constructor sets mContext and mInflater before init(), because init inflates with
     * mInflater and the display step returns early if mContext is null.
     */
    public CourseInprogressView(Context context) {
        super(context);
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);

        init();
    }

    public CourseInprogressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);

        init();
    }

    public CourseInprogressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);

        init();
    }


    public void init() {
        // ButterKnife.bind looks up the annotated views in the inflated layout, so inflating must
        // come first.
        mInflater.inflate(R.layout.view_course_pager, this, true);

        ButterKnife.bind(this);

        displayInProgressCourse();
    }


    private void displayInProgressCourse() {
        // Returns before touching Realm if no context was given or binding did not find the
        // recycler view.
        if (mContext == null || recyclerView == null) {
            return;
        }

        coursesInprogress = UserManager.getResultsForUserCourseType(UserManager.UserCoursesType.MY_COURSES);
        coursesFinished = UserManager.getResultsForUserCourseType(UserManager.UserCoursesType.MY_COURSES_COMPLETED);

        // The listener is registered only in the branch that also creates coursesRecyclerAdapter,
        // which onChange uses.
        mChangeListener = new RealmChangeListener() {
            @Override
            public void onChange(Object element) {
                coursesRecyclerAdapter.notifyDataSetChanged();

                if ((coursesInprogress == null || coursesInprogress.isEmpty()) && (coursesFinished == null || coursesFinished.isEmpty())) {
                    displayBlankScreen();
                } else {
                    hideBlankScreen();
                }
            }
        };

        // When both queries return null, no listener, layout manager or adapter is installed, and
        // the view stays on the blank screen.
        if (coursesInprogress == null && coursesFinished == null) {
            displayBlankScreen();
        } else {
            if (coursesInprogress != null) {
                coursesInprogress.addChangeListener(mChangeListener);
            }
            if (coursesFinished != null) {
                coursesFinished.addChangeListener(mChangeListener);
            }

            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            recyclerView.setHasFixedSize(true);

            coursesRecyclerAdapter = new CoursesRecyclerAdapter(mContext, coursesInprogress, coursesFinished, true);

            coursesRecyclerAdapter.setListener(new CoursesRecyclerAdapter.CourseRecyclerAdapterListener() {
                @Override
                public void onClickCourse(Course course) {
                    Intent details = new Intent(mContext, CourseDetailsActivity.class);
                    details.putExtra("courseId", course.getIdentifier());
                    mContext.startActivity(details);
                }
            });
            coursesRecyclerAdapter.setFinishedListener(new CoursesRecyclerAdapter.CourseFinishedAdapterListener() {
                @Override
                public void onClickShowFinished(boolean isTouched) {
                    if (isTouched) {
                        // Jumps past the in-progress rows and the separator row to the first
                        // finished course. With 3 in-progress courses, that is position 4.
                        recyclerView.scrollToPosition(coursesInprogress.size() + 1);
                    }
                }
            });
            recyclerView.setAdapter(coursesRecyclerAdapter);
            coursesRecyclerAdapter.setOnItemSwipeListener(new CoursesRecyclerAdapter.OnItemSwipeListener() {
                @Override
                public void onItemSwiped(final CourseHorizontalCardView cardView, final int position) {
                    AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                            .setPositiveButton(mContext.getResources().getString(R.string.common_delete), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Both buttons swipe the card back, so it does not stay in its
                                    // swiped state after either choice.
                                    cardView.swipeBack();

                                    // Maps the adapter position back to a course. Positions below
                                    // the in-progress count index that list directly. Otherwise,
                                    // with 3 in-progress courses, position 5 gives realPosition 5
                                    // - 3 - 1 = 1, the second finished course.
                                    if (position < coursesInprogress.size()) {
                                        Course course = coursesInprogress.get(position);
                                        removeCourse(course.getIdentifier());
                                    } else {
                                        int realPosition = position - coursesInprogress.size() - 1; // -1 for the row between the two lists.
                                        // A position past the end of the finished list removes
                                        // nothing.
                                        if (realPosition < coursesFinished.size()) {
                                            Course course = coursesFinished.get(realPosition);
                                            removeCourse(course.getIdentifier());
                                        }
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    cardView.swipeBack();
                                }
                            }).create();
                    alertDialog.setTitle(mContext.getResources().getString(R.string.mycourses_delete_title));
                    alertDialog.setMessage(mContext.getResources().getString(R.string.mycourses_delete_message));
                    alertDialog.show();
                }
            });

            // Both lists may exist but be empty. The blank screen is shown now, and the change
            // listener hides it again once either list gains rows.
            if ((coursesInprogress == null || coursesInprogress.isEmpty()) && (coursesFinished == null || coursesFinished.isEmpty())) {
                displayBlankScreen();
            }
        }
    }

    /**
     * Sets the in-progress texts on the blank layout each time it is shown, then swaps its
     * visibility with the list's.
     */
    private void displayBlankScreen() {
        blankTitle.setText(getResources().getString(R.string.blank_inprogress_title));
        blankMessage.setText(getResources().getString(R.string.blank_inprogress_message));

        recyclerView.setVisibility(GONE);
        blankScreen.setVisibility(VISIBLE);
    }

    private void hideBlankScreen() {
        recyclerView.setVisibility(VISIBLE);
        blankScreen.setVisibility(GONE);
    }

    /**
     * Removes the course, waits one second, then fetches and parses the in-progress list again. A
     * failure at any step ends the chain and shows its message, if any, in a toast. Each call
     * replaces requestSubscription, so only the latest request is held.
     */
    private void removeCourse(String courseID) {
        requestSubscription = UserManager.removeCourse(courseID)
                .delay(1, TimeUnit.SECONDS)
                .flatMap((String s) -> {return UserManager.fetchUserCourses(UserManager.UserCoursesType.MY_COURSES);})
                .flatMap((String json) -> {return JSONParser.create(json);})
                .flatMap((JSONObject json) -> {return UserManager.parseJSONUserCourse(json, UserManager.UserCoursesType.MY_COURSES);})
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        DialogUtils.displayErrorIfNeeded(mContext, e.getLocalizedMessage(), Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onNext(String s) {

                    }
                });
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Stops only the pending removal chain, so its error toast is not shown after the view has
        // left the window.
        if (requestSubscription != null) {
            requestSubscription.unsubscribe();
        }
    }
}
