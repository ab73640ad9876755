/*
 * Shows the current user's purchased courses as a vertical list, or a blank screen with
 * bought-course texts when there are none. Every constructor stores the context and inflater, then
 * calls init, which inflates the layout, binds the views with ButterKnife and builds the list;
 * binding has to come first because displayBoughtCourse returns early while recyclerView is null.
 * The list reads a live Realm result from UserManager, and a change listener registered on that
 * result redraws the adapter as purchases change. Tapping a row opens the course details screen
 * with that course's id.
 */
package com.elvavia.android2.UI.Views.Courses;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import carbon.widget.RecyclerView;

import com.elvavia.android2.Business.Managers.UserManager;
import com.elvavia.android2.Model.Course;
import com.elvavia.android2.R;
import com.elvavia.android2.UI.Activities.CourseDetails.CourseDetailsActivity;
import com.elvavia.android2.UI.Adapters.Courses.CoursesRecyclerAdapter;
import com.elvavia.android2.Utils.RecyclerItemClickListener;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

public class CourseBoughtView extends RelativeLayout {


    /**
     * Kept from the constructor for the layout manager, adapter, click listener and starting the
     * details activity.
     */
    private Context mContext;
    private LayoutInflater mInflater;
    private CoursesRecyclerAdapter coursesRecyclerAdapter;
    private RealmResults<Course> coursesBought;
    private RealmChangeListener mChangeListener;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.blankScreen)
    View blankScreen;
    @BindView(R.id.blankMessage)
    TextView blankMessage;
    @BindView(R.id.blankTitle)
    TextView blankTitle;

    public CourseBoughtView(Context context) {
        super(context);
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        init();
    }

    public CourseBoughtView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        init();
    }

    public CourseBoughtView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        init();
    }


    public void init() {
        mInflater.inflate(R.layout.view_course_pager, this, true);
        ButterKnife.bind(this);
        displayBoughtCourse();
    }

    private void displayBoughtCourse() {
        // Nothing is built if there is no context or ButterKnife found no recyclerView in the
        // inflated layout.
        if (mContext == null || recyclerView == null) {
            return;
        }

        coursesBought = UserManager.getResultsForUserCourseType(UserManager.UserCoursesType.PURCHASES);

        mChangeListener = new RealmChangeListener() {
            @Override
            public void onChange(Object element) {
                coursesRecyclerAdapter.notifyDataSetChanged();
                if(!coursesBought.isEmpty()) {
                    hideBlankScreen();
                }
            }
        };

        // A null result goes straight to the blank screen; no listener, adapter or click handling
        // is set up, so coursesRecyclerAdapter stays null.
        if (coursesBought == null) {
            displayBlankScreen();

        } else {
            coursesBought.addChangeListener(mChangeListener);

            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            // Fixed size tells the RecyclerView that content changes do not alter its own
            // dimensions, so it can skip relayout of itself.
            recyclerView.setHasFixedSize(true);

            coursesRecyclerAdapter =  new CoursesRecyclerAdapter(mContext, coursesBought);
            recyclerView.setAdapter(coursesRecyclerAdapter);
            // Clicks are caught by a touch listener on the RecyclerView itself, so the handler
            // gets a position rather than a Course and must map it back into coursesBought.
            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(mContext, new RecyclerItemClickListener.OnItemClickListener() {
                @Override public void onItemClick(View view, int position) {
                    // The size check drops a tap whose position is past the current end of the
                    // live results, for example position 3 when only 3 courses remain.
                    if(coursesBought != null && coursesBought.size() > position) {
                        Intent details = new Intent(mContext, CourseDetailsActivity.class);
                        // The details screen reads the course identifier from the "courseId"
                        // extra.
                        details.putExtra("courseId", coursesBought.get(position).getIdentifier());
                        mContext.startActivity(details);
                    }
                }
            }));

            // An existing but empty result still gets the adapter and listener, so a later
            // purchase arriving through the listener can hide the blank screen.
            if (coursesBought.isEmpty()) {
                displayBlankScreen();
            }
        }

    }
    /**
     * Fills the blank screen with the bought-course texts and hides the list, so only one of the
     * two is visible.
     */
    private void displayBlankScreen(){
        blankTitle.setText(getResources().getString(R.string.blank_bought_title));
        blankMessage.setText(getResources().getString(R.string.blank_bought_message));
        recyclerView.setVisibility(GONE);
        blankScreen.setVisibility(VISIBLE);
    }
    private void hideBlankScreen(){
        recyclerView.setVisibility(VISIBLE);
        blankScreen.setVisibility(GONE);
    }
}
