/*
 * Hosts the my-courses screen as a tab bar over a pager of four pages: in progress, downloaded,
 * bought and favorites. init inflates the layout, adds the tabs, builds the pages into the pager
 * adapter and links tab and pager selection both ways. As a home bottom-bar view, it reloads the
 * user's courses, favorites and purchases from the server each time the bar is about to display
 * it, and parses each response through UserManager. updateDownloadedView lets callers refresh the
 * downloaded page.
 */
package com.elvavia.android2.UI.Views.Courses;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elvavia.android2.Business.Managers.UserManager;
import com.elvavia.android2.Business.Network.JSONParser;
import com.elvavia.android2.R;
import com.elvavia.android2.UI.Activities.Home.HomeActivity;
import com.elvavia.android2.UI.Adapters.Courses.CoursesPagerAdapter;
import com.elvavia.android2.Utils.ScreenUtils;

import java.util.List;

import org.json.JSONObject;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class CoursesView extends RelativeLayout implements HomeActivity.HomeBottomNavigationBar, TabLayout.OnTabSelectedListener {
    private Context mContext;
    private LayoutInflater mInflater;
    private CoursesPagerAdapter coursesPagerAdapter;

    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.pager)
    ViewPager pager;

    /**
     * The pages are kept in fields so they can still be reached after being handed to the pager
     * adapter. Their add order in initView must match the tab order set in init.
     */
    private CourseDownloadedView courseDownloadedView;
    private CourseInprogressView courseInprogressView;
    private CourseBoughtView courseBoughtView;
    private CourseFavoriteView courseFavoriteView;

    public CoursesView(Context context) {
        super(context);
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);

        init();
    }

    public CoursesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);

        init();
    }

    public CoursesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);

        init();
    }


    public void init() {
        mInflater.inflate(R.layout.view_courses, this, true);

        ButterKnife.bind(this);

        // Tab indexes 0 to 3 are in-progress, downloaded, bought and favorites. onTabSelected
        // passes the index straight to the pager, so this order must match initView.
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.mycourses_inprogress)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.mycourses_downloaded)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.mycourses_bought)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.mycourses_favoris)));

        // Both branches fill the tab width. Only tablets are also switched to fixed mode; phones
        // keep whatever mode the layout gives.
        if (ScreenUtils.isTablet()) {
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        } else {
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        }

        // The adapter must exist before initView adds pages to it, and all pages are added before
        // setAdapter hands it to the pager.
        coursesPagerAdapter = new CoursesPagerAdapter(mContext);
        initView();
        pager.setAdapter(coursesPagerAdapter);
        // Links both ways: a page swipe moves the tab selection, and this view's onTabSelected
        // moves the pager.
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(this);
    }

    private void initView() {
        // Each page builds its contents in its own constructor, so the in-progress page reads its
        // Realm results here.
        courseInprogressView = new CourseInprogressView(mContext);
        coursesPagerAdapter.addView(courseInprogressView);

        courseDownloadedView = new CourseDownloadedView(mContext);
        coursesPagerAdapter.addView(courseDownloadedView);

        courseBoughtView = new CourseBoughtView(mContext);
        coursesPagerAdapter.addView(courseBoughtView);

        courseFavoriteView = new CourseFavoriteView(mContext);
        coursesPagerAdapter.addView(courseFavoriteView);
    }

    /**
     * courseDownloadedView is set once construction ends, because every constructor runs init and
     * therefore initView.
     */
    public void updateDownloadedView() {
        courseDownloadedView.onMessageEvent();
    }

    @Override
    public void bottomBarWillDisplayView() {
        // Runs the server refresh each time the bottom bar is about to display this view.
        requestUserCourses();
    }

    @Override
    public void bottomBarWillHideView() {
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }


    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        pager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    private void requestUserCourses() {
        // Without braces, this if governs the whole chain, so nothing is requested when no user is
        // connected. Each toList waits until the previous type's parsing completes, so my courses,
        // favorites and purchases are fetched one after another.
        if (UserManager.isUserConnected())
        UserManager.fetchUserCourses(UserManager.UserCoursesType.MY_COURSES)
                .flatMap((String json) -> {return JSONParser.create(json);})
                .flatMap((JSONObject json) -> {return UserManager.parseJSONUserCourse(json, UserManager.UserCoursesType.MY_COURSES);})
                .toList()
                .flatMap((List<String> ignored) -> {return UserManager.fetchUserCourses(UserManager.UserCoursesType.FAVORITES);})
                .flatMap((String json) -> {return JSONParser.create(json);})
                .flatMap((JSONObject json) -> {return UserManager.parseJSONUserCourse(json, UserManager.UserCoursesType.FAVORITES);})
                .toList()
                .flatMap((List<String> ignored) -> {return UserManager.fetchUserCourses(UserManager.UserCoursesType.PURCHASES);})
                .flatMap((String json) -> {return JSONParser.create(json);})
                .flatMap((JSONObject json) -> {return UserManager.parseJSONUserCourse(json, UserManager.UserCoursesType.PURCHASES);})
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    // Errors end the chain with no message, so a failure in an early step also
                    // skips the later fetches.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(String s) {

                    }
                });
    }
}
