/*
 * Shows one course's details and plays its lessons in an embedded video view, starting from the
 * course found by the "courseId" intent extra. onCreate picks a phone or tablet layout, and both
 * paths end in commonInit, which wires the header, chapter and recommendation views to listeners
 * and registers a Realm change listener. That listener starts the player once chapters exist and
 * reveals reviews and suggestions as they arrive. onResume starts a fetch-and-parse of the course
 * details and registers with the event bus and a connectivity receiver, which onPause and onStop
 * undo. Every decision to play a lesson goes through canPlayVideoFromStreamOrDownload, which
 * weighs the download state, the Wi-Fi-only preference and connectivity. Full screen resizes views
 * on tablets and forces the orientation on phones, and a sensor listener hands rotation back to
 * the sensor once the device matches.
 */
package com.elvavia.android2.UI.Activities.CourseDetails;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elvavia.android2.Application.ElvaviaApplication;
import com.elvavia.android2.Application.ApplicationAnalytics;
import com.elvavia.android2.Business.Events.DownloadEvent;
import com.elvavia.android2.Business.Events.DownloadProgress;
import com.elvavia.android2.Business.Events.NetworkStateEvent;
import com.elvavia.android2.Business.Events.TokenInvalidEvent;
import com.elvavia.android2.Business.Managers.CourseManager;
import com.elvavia.android2.Business.Managers.LessonManager;
import com.elvavia.android2.Business.Managers.UserManager;
import com.elvavia.android2.Business.Network.JSONParser;
import com.elvavia.android2.Model.Course;
import com.elvavia.android2.Model.DownloadedVideo;
import com.elvavia.android2.Model.Lesson;
import com.elvavia.android2.R;
import com.elvavia.android2.UI.Activities.Home.HomeActivity;
import com.elvavia.android2.UI.Activities.Payment.BuyActivity;
import com.elvavia.android2.UI.Adapters.Details.DetailsPagerAdapter;
import com.elvavia.android2.UI.Adapters.Details.SizeMaxViewPager;
import com.elvavia.android2.UI.Helpers.FavoritesHelper;
import com.elvavia.android2.UI.Utils.VideoFullAnimLandscape;
import com.elvavia.android2.UI.Utils.VideoFullAnimPortrait;
import com.elvavia.android2.UI.Views.Details.BaseDetailsView;
import com.elvavia.android2.UI.Views.Details.ChaptersView;
import com.elvavia.android2.UI.Views.Details.MoreDetailsView;
import com.elvavia.android2.UI.Views.Details.RecommendedCoursesView;
import com.elvavia.android2.UI.Views.Details.ReviewView;
import com.elvavia.android2.UI.Views.Details.VideoDetailsView;
import com.elvavia.android2.Utils.DialogUtils;
import com.elvavia.android2.Utils.Foundation;
import com.elvavia.android2.Utils.NetworkReceiver;
import com.elvavia.android2.Utils.NetworkUtils;
import com.elvavia.android2.Utils.OrientationUtils;
import com.elvavia.android2.Utils.PermissionUtils;
import com.elvavia.android2.Utils.ScreenUtils;
import com.elvavia.android2.Utils.TagUtils;
import com.elvavia.android2.Utils.UserDefaults;
import com.elvavia.android2.Utils.Video.VideoDownloadQueue;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.realm.RealmChangeListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * Also serves as the video view's listener, answering its navigation, quality, progression and
 * title queries from mCourse and mCurrentLesson, and as the tab listener that drives the tablet
 * pager.
 */
public class CourseDetailsActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener, VideoDetailsView.VideoDetailsViewListener {

    /**
     * Used only for the Log.d calls in the full-screen and network handlers.
     */
    private String TAG = "CourseDetailsActivity";

    //Common

    Course mCourse;
    /**
     * Lesson loaded into the player. It stays null until initPlayer or a chapter click sets it,
     * and while it is null the player callbacks below fall back to defaults (no next or previous
     * lesson, progression 100, empty title).
     */
    Lesson mCurrentLesson;
    /**
     * -1 means no orientation is forced. It holds Configuration.ORIENTATION_PORTRAIT or
     * ORIENTATION_LANDSCAPE after a phone full-screen toggle or back press calls
     * setRequestedOrientation, and the orientation listener resets it to -1 once the device is
     * physically turned that way.
     */
    private int forcedOrientation = -1;
    /**
     * Created with the activity on the main thread; it only runs the delayed return to sensor
     * orientation.
     */
    private Handler mHandler = new Handler();
    /**
     * Built in handleForcedOrientation; requestOrientationSensor removes it before posting it
     * again, so at most one copy is pending.
     */
    private Runnable mRunableOrientationSensor;
    /**
     * Enabled in handleForcedOrientation and disabled in onDestroy, so it watches the physical
     * rotation for the whole life of the activity.
     */
    private OrientationEventListener orientationListener;
    /**
     * Set to true when initPlayer first loads a lesson, so later Realm changes do not reload the
     * player over what the user is watching; nothing here sets it back to false.
     */
    private boolean isPlayerInit = false;

    /**
     * True after playLesson refused to play. networkChanged reads it when Wi-Fi comes back to load
     * that lesson again, and a successful playLesson clears it.
     */
    private boolean isPlayerFailedWifi = false;

    /**
     * Holds only CONNECTIVITY_ACTION. It is built once in onCreate and reused by every onResume
     * registration.
     */
    private IntentFilter filter;
    /**
     * Non-null only between onResume and onPause; onPause uses that to know whether a receiver
     * must be unregistered.
     */
    private BroadcastReceiver receiver;

    /**
     * True while this instance is not registered on the event bus. onResume registers only when it
     * is true, because EventBus throws when the same subscriber registers twice; onPause and
     * onStop both set it back.
     */
    private boolean hasUnregisteredFromBus = true;


    /**
     * Header showing the course infos; it reports buy, start, download-all and certificate clicks
     * and shows the download loader and animation.
     */
    @BindView(R.id.baseDetailsView)
    BaseDetailsView baseDetailsView;

    /**
     * The player. commonInit makes this activity its listener before any lesson is loaded into it.
     */
    @BindView(R.id.video)
    VideoDetailsView videoView;

    @BindView(R.id.course_details_scrollview)
    ScrollView mScrollView;

    /**
     * Favourite toggle, shown alongside the back button and hidden in full screen.
     */
    @BindView(R.id.course_liked)
    CheckBox courseLiked;

    /**
     * Hidden together with courseLiked whenever the video takes the whole screen.
     */
    @BindView(R.id.back_button)
    Button backButton;

    //Tablet layout

    @Nullable
    @BindView(R.id.leftPart)
    RelativeLayout leftPart;

    /**
     * Bound only when the inflated layout contains it. On tablets it is the side chapter list in
     * landscape, and in portrait its content is shown by chaptersViewPager instead.
     */
    @Nullable
    @BindView(R.id.chapters_view)
    ChaptersView chaptersView;

    /**
     * On tablets initTabletPagerView replaces the bound view with a new one that lives inside the
     * pager.
     */
    @Nullable
    @BindView(R.id.reviewView)
    ReviewView reviewView;

    /**
     * Replaced the same way as reviewView on tablets, so it only appears as a pager page there.
     */
    @Nullable
    @BindView(R.id.recommendedCoursesView)
    RecommendedCoursesView recommendedCoursesView;

    /**
     * Static, so every instance of this activity, including one opened from a recommendation,
     * shares it and overwrites it in onCreate.
     */
    public static boolean isTabletLayout = false;

    /**
     * Static and shared like isTabletLayout. It is set on entering full screen (tablet toggle or
     * phone landscape) and cleared on leaving it, and it decides what the back button and the
     * offline banner do.
     */
    public static boolean isFullScreen = false;

    /**
     * Set by playLesson: true when the lesson could be loaded and false when a streaming dialog
     * was shown instead.
     */
    public static boolean isVideoAvailable = true;

    //Tablet layout Pager
    @Nullable
    @BindView(R.id.tabLayoutDetails)
    TabLayout tabLayoutDetails;

    /**
     * Tablet pager whose page indexes must match the tab positions, because onTabSelected passes
     * the tab position straight to setCurrentItem.
     */
    @Nullable
    @BindView(R.id.pagerDetailsCourse)
    SizeMaxViewPager mViewPager;

    /**
     * Created only in the tablet path, so it is null on phones, which is why the code checks it
     * for null before using it.
     */
    ChaptersView chaptersViewPager;

    /**
     * Tablet-only description page, always added as the page after the chapters.
     */
    MoreDetailsView moreDetailsView;

    /**
     * Tablet only. It holds the pages in the same order as the tabs: chapters (portrait only),
     * description, then review and recommended when their data arrives.
     */
    private DetailsPagerAdapter detailsPagerAdapter;

    /**
     * Set in commonInit and removed from mCourse in onDestroy.
     */
    private RealmChangeListener mChangeListener;

    /**
     * One listener shared by chaptersView and chaptersViewPager, so both lists behave the same on
     * lesson clicks and download changes.
     */
    private ChaptersView.ChaptersViewListener mChapterViewListener;


    // Opens the details of the course identified by the "courseId" extra
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        ButterKnife.bind(this);

        // Seeds the value onConfigurationChanged compares against, so that only real orientation
        // changes are handled there.
        orientationCached = getResources().getConfiguration().orientation;

        // First guess from the device class; on API 24 and later the multi-window check below may
        // override it.
        isTabletLayout = ScreenUtils.isTablet();

        // isInMultiWindowMode exists since API 24
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            // in multi-window mode the tablet layout depends on the inflated layout
            if (isInMultiWindowMode()) {
                // tabLayoutDetails is bound only when the inflated layout has the tab strip, so
                // its presence tells which layout the resources actually chose.
                isTabletLayout = (tabLayoutDetails != null);
            }
        }

        // When no stored course matches this id, mCourse stays null and no view is configured, but
        // the like checkbox and network handling below still run.
        String id = getIntent().getStringExtra("courseId");

        mCourse = CourseManager.findCourseByID(id);

        if (mCourse != null) {

            Bundle bundle = new Bundle();
            // The course title is logged as the item id of a "view_item" event.
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, mCourse.getTitle());
            ApplicationAnalytics.mFirebaseAnalytics.logEvent("view_item", bundle);

            // The tablet path sets up the pager and tabs before running commonInit; the phone path
            // runs commonInit directly.
            if (isTabletLayout) {
                configureViewsTablet();
            } else {
                configureViews();
            }
        }

        if (mCourse != null) {
            // The checked state is set before the listener is attached, so restoring it does not
            // call manageClickOnLike.
            courseLiked.setChecked(mCourse.isLiked());
        }
        // The listener does nothing without a course, because the favourite call needs its
        // identifier.
        courseLiked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mCourse != null) {
                    FavoritesHelper.manageClickOnLike(CourseDetailsActivity.this, buttonView, isChecked, mCourse.getIdentifier());
                }
            }
        });

        // Records through UserDefaults that the details screen has been opened at least once.
        UserDefaults.updateDetailsAlreadyLaunchOnceForNotif(true);

        // Without any network nothing will load, so the loaders of the player and of the lists
        // present in this layout are stopped instead of spinning.
        if (!Foundation.isNetworkAvailable()) {
            if (videoView != null) {
                videoView.showLoading(false);
            }
            if (chaptersView != null) {
                chaptersView.stopLoader();
            }
            if (chaptersViewPager != null) {
                chaptersViewPager.stopLoader();
            }
            if (reviewView != null) {
                reviewView.stopLoader();
            }
        } else if (NetworkUtils.getConnectivityStatus(this) == NetworkUtils.TYPE_MOBILE && UserDefaults.isStreamingOnlyWifi()) {
            // On mobile data with streaming restricted to Wi-Fi the player cannot stream, so its
            // loading indicator is hidden.
            if (videoView != null) {
                videoView.showLoading(false);
            }
        }
        // The receiver that uses this filter is only registered in onResume.
        filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

    }

    private void configureViewsTablet() {

        // Orientations other than landscape and portrait resize nothing here.
        int orientation = getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            /* Changer les vues pour que, le chapitre soit le bon par rapport à la vue*/
            DisplayMetrics display = this.getResources().getDisplayMetrics();
            // Splits the width 60/40 with truncation. For example, a width of 2048 gives 1228
            // (from 1228.8) and 819 (from 819.2), so one pixel can be lost to rounding down.
            int widthLeftView = (int) ((display.widthPixels) * 0.6);
            int widthRightView = (int) ((display.widthPixels) * 0.4);
            changeSizeViewsLandscape(display.widthPixels, display.heightPixels, widthLeftView, widthRightView);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            DisplayMetrics display = this.getResources().getDisplayMetrics();
            changeSizeViewsPortrait(display.widthPixels, display.heightPixels);
        }
        // The initial tabs are plan at position 0 and description at 1, matching the order in
        // which setContentForViews adds the chapter and description pages.
        tabLayoutDetails.addTab(tabLayoutDetails.newTab().setText(getResources().getString(R.string.description_plan)));
        tabLayoutDetails.addTab(tabLayoutDetails.newTab().setText(getResources().getString(R.string.description_description)));
        tabLayoutDetails.setTabGravity(TabLayout.GRAVITY_CENTER);
        tabLayoutDetails.setTabMode(TabLayout.MODE_FIXED);

        // Created before initTabletPagerView because setContentForViews adds pages to it.
        detailsPagerAdapter = new DetailsPagerAdapter(this);

        initTabletPagerView();

        mViewPager.setAdapter(detailsPagerAdapter);
        // The page listener moves the tabs when the user swipes, and onTabSelected moves the pager
        // when a tab is tapped.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayoutDetails));
        tabLayoutDetails.addOnTabSelectedListener(this);
        // In landscape the chapters sit beside the video, so the plan tab and the matching page 0
        // are removed together to keep tab positions equal to page indexes.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            chaptersView.setVisibility(View.VISIBLE);
            chaptersView.reloadViews();
            chaptersViewPager.setVisibility(View.GONE);
            tabLayoutDetails.removeTabAt(0);
            detailsPagerAdapter.removeView(mViewPager, 0);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait the side list is hidden and the chapters are shown as the first pager
            // page.
            chaptersView.setVisibility(View.GONE);
            chaptersViewPager.setVisibility(View.VISIBLE);
            chaptersViewPager.reloadViews();
        }
    }

    private void initTabletPagerView() {

        // Review and recommendation views are created here even if the layout bound its own, so
        // the pager owns the instances used from now on.
        chaptersViewPager = new ChaptersView(this, null);
        moreDetailsView = new MoreDetailsView(this);
        reviewView = new ReviewView(this);
        recommendedCoursesView = new RecommendedCoursesView(this);
        // This must run after the new views exist, since it fills them with the course.
        setContentForViews();
    }

    private void setContentForViews() {
        if (mCourse != null) {
            commonInit();
            detailsPagerAdapter.addView(chaptersViewPager);
            detailsPagerAdapter.addView(moreDetailsView);
            moreDetailsView.initView(mCourse);
            // GONE marks a view whose tab has not been added yet. The Realm change listener shows
            // it and appends its tab and page once the course has reviews or suggestions.
            reviewView.setVisibility(View.GONE);
            reviewView.updateWithCourse(mCourse);
            recommendedCoursesView.setVisibility(View.GONE);
            recommendedCoursesView.updateWithCourse(mCourse);
            // Both layouts end their setup here, so the orientation listener is created once per
            // onCreate.
            handleForcedOrientation();
        }
    }

    public void configureViews() {

        // Phone path. onCreate calls it only when mCourse is non-null, which commonInit needs.
        commonInit();

        reviewView.updateWithCourse(mCourse);
        recommendedCoursesView.updateWithCourse(mCourse);

        handleForcedOrientation();

        // A phone that opens this screen in landscape treats the video as full screen from the
        // start, the same state onConfigurationChanged sets on rotating to landscape.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            courseLiked.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);

            isFullScreen = true;
        }

    }

    private void handleForcedOrientation() {

        // Lets the sensor choose the orientation again, undoing a setRequestedOrientation forced
        // by full screen or back.
        mRunableOrientationSensor = new Runnable() {
            @Override
            public void run() {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        };

        // once the device reaches the forced orientation, give control back to the sensor
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_UI) {
            @Override
            public void onOrientationChanged(int orientation) {

                // The listener reports degrees, and OrientationUtils sorts them into landscape or
                // portrait. Angles it places in neither are ignored.
                if (OrientationUtils.isLandscape(orientation)) {
                    if (forcedOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                        // Cleared first so later sensor readings in the same orientation do not
                        // schedule the release again.
                        forcedOrientation = -1;
                        // With the system rotation lock on, the forced orientation stays in place
                        // and the sensor is not given control.
                        if (!OrientationUtils.isOrientationLocked(CourseDetailsActivity.this)) {
                            requestOrientationSensor();
                        }
                    }
                } else if (OrientationUtils.isPortrait(orientation)) {
                    if (forcedOrientation == Configuration.ORIENTATION_PORTRAIT) {
                        forcedOrientation = -1;
                        if (!OrientationUtils.isOrientationLocked(CourseDetailsActivity.this)) {
                            requestOrientationSensor();
                        }
                    }
                }
            }
        };
        // Stays enabled until onDestroy and keeps receiving readings while the activity is in the
        // background.
        orientationListener.enable();
    }


    private void requestOrientationSensor() {
        // Removes any pending copy so at most one runnable is queued. A release asked for at 0 ms
        // and again at 400 ms runs once, at 1400 ms.
        mHandler.removeCallbacks(mRunableOrientationSensor);
        // The one-second delay lets the device settle in the new orientation before the sensor
        // takes over.
        mHandler.postDelayed(mRunableOrientationSensor, 1000);
    }


    @Override
    protected void onStop() {
        // onPause may already have unregistered; the flag keeps onResume's next registration
        // consistent either way.
        EventBus.getDefault().unregister(this);
        hasUnregisteredFromBus = true;

        // In multi-window mode onPause keeps the player alive, so it is released here once the
        // activity is no longer visible.
        if (!videoView.isPlayerReleased()) {
            videoView.releasePlayer();
        }
        super.onStop();
    }

    @Override
    protected void onPause() {
        // receiver is non-null only if onResume registered it. The bus is unregistered in the same
        // branch, so both are undone together.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
            EventBus.getDefault().unregister(this);
            hasUnregisteredFromBus = true;
        }

        // A paused activity in multi-window mode is still visible, so the player keeps running and
        // release waits for onStop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!isInMultiWindowMode()) {
                videoView.releasePlayer();
            }
        } else {
            videoView.releasePlayer();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mCourse != null) {
            Crashlytics.log("[" + getLocalClassName() + "] onResume " + mCourse.getIdentifier());
        }
        // Starts a new network fetch of the course on every resume, not only the first.
        reloadCourse();
        // Registers only when onPause or onStop unregistered, so resuming twice without a pause
        // never registers twice.
        if (hasUnregisteredFromBus) {
            EventBus.getDefault().register(this);
            hasUnregisteredFromBus = false;
        }

        // A new receiver is made on each resume; it forwards connectivity broadcasts to
        // NetworkReceiver.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NetworkReceiver.onStatusChange(context, intent);
            }
        };

        registerReceiver(receiver, filter);

        // Recreates the player released by onPause or onStop, if needed.
        videoView.initPlayerIfNeeded();
    }

    private void commonInit() {

        // Needs mCourse to be non-null. Both callers check this, and it is dereferenced when the
        // change listener is added below.
        baseDetailsView.setBaseInfos(mCourse);

        chaptersView.updateWithCourse(mCourse);


        // Locked lessons open the login or subscription dialog; unlocked ones autoplay without
        // restarting from the beginning.
        mChapterViewListener = new ChaptersView.ChaptersViewListener() {
            @Override
            public void onClickLesson(Lesson lesson) {
                if (lesson.isLocked()) {
                    manageLockedLesson();
                } else {
                    playLesson(lesson, true, false);
                }
            }

            @Override
            public void onLessonDownloaded(Lesson lesson) {
                // A finished download refreshes the header's loader and stops its animation; a
                // removal only refreshes the loader.
                baseDetailsView.updateDownloadLoader();
                baseDetailsView.startDownloadAnimation(false);
            }

            @Override
            public void onCancelAllDownloading() {
                // Cancelling every download only stops the header animation; the loader is left as
                // it is.
                baseDetailsView.startDownloadAnimation(false);
            }

            @Override
            public void onDownloading() {
                baseDetailsView.startDownloadAnimation(true);
            }

            @Override
            public void onLessonRemoved(Lesson lesson) {
                baseDetailsView.updateDownloadLoader();
            }

            @Override
            public void onAllLessonRemoved() {
                baseDetailsView.updateDownloadLoader();
            }
        };

        // The same listener is set on the pager copy below, so clicks and download events are
        // handled the same way in both lists.
        chaptersView.setListener(mChapterViewListener);

        // Only the tablet layout has the pager copy of the chapters.
        if (chaptersViewPager != null) {
            chaptersViewPager.updateWithCourse(mCourse);
            chaptersViewPager.setListener(mChapterViewListener);
        }

        // Realm calls this on the thread that added it, which is the main thread here, each time
        // the stored course object changes.
        mChangeListener = new RealmChangeListener() {
            @Override
            public void onChange(Object element) {
                // isValid guards against a course object that has since been deleted from Realm.
                if (mCourse != null && mCourse.isValid()) {
                    // Hides the reviews whenever the course has none, including before the first
                    // fetch completes.
                    if (mCourse.getReviews() == null || mCourse.getReviews().size() == 0) {
                        reviewView.setVisibility(View.GONE);
                    }

                    Log.d(TagUtils.tag(this), "RealmChangeListener COURSE");

                    // Retries starting the player once chapters arrive; isPlayerInit keeps later
                    // changes from reloading a lesson already loaded.
                    if (mCourse != null && mCourse.getChapters() != null) {
                        if (mCourse.getChapters().size() > 0)
                            initPlayer();
                    }
                    // On tablets each view is appended as a new tab and page once. In portrait
                    // this gives plan, description, review, recommended at positions 0 to 3.
                    if (isTabletLayout) {
                        if (reviewView.getVisibility() == View.GONE && mCourse.getReviews() != null && mCourse.getReviews().size() != 0) {
                            reviewView.setVisibility(View.VISIBLE);
                            tabLayoutDetails.addTab(tabLayoutDetails.newTab().setText(getResources().getString(R.string.description_review)));
                            detailsPagerAdapter.addView(reviewView);
                        }
                        if (recommendedCoursesView.getVisibility() == View.GONE && mCourse.getSuggestions() != null && mCourse.getSuggestions().size() != 0) {
                            recommendedCoursesView.setVisibility(View.VISIBLE);
                            tabLayoutDetails.addTab(tabLayoutDetails.newTab().setText(getResources().getString(R.string.description_recommended)));
                            detailsPagerAdapter.addView(recommendedCoursesView);
                        }
                    } else {
                        // The reviews hidden by a change that came before them are shown again.
                        if (reviewView.getVisibility() == View.GONE && mCourse.getReviews() != null && mCourse.getReviews().size() != 0) {
                            reviewView.setVisibility(View.VISIBLE);
                        }
                        if (recommendedCoursesView.getVisibility() == View.GONE && mCourse.getSuggestions() != null && mCourse.getSuggestions().size() != 0) {
                            recommendedCoursesView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        };


        // Forcer la mise à jour des informations lorsque le bloc de données change
        mCourse.addChangeListener(mChangeListener);

        // Opens a new instance of this same activity for the chosen course, stacked on this one.
        recommendedCoursesView.setListener(new RecommendedCoursesView.RecommendedCoursesListener() {
            @Override
            public void onClickCourse(Course course) {
                Intent details = new Intent(CourseDetailsActivity.this, CourseDetailsActivity.class);
                details.putExtra("courseId", course.getIdentifier());
                CourseDetailsActivity.this.startActivity(details);
            }
        });

        baseDetailsView.setListener(new BaseDetailsView.BaseDetailsListener() {
            @Override
            public void onClickBuy() {
                // Buying needs a course identifier; buy() also checks login and an empty
                // identifier.
                if (mCourse != null && mCourse.getIdentifier() != null)
                    buy();
            }

            @Override
            public void onClickStart() {
                // Marks the course's current lesson as seen, then starts playback of what the
                // player already has loaded.
                updateSeenForLesson(mCourse.getCurrentLesson());
                videoView.playWhenReady();
            }

            @Override
            public void onClickDownloadAllVideos() {

                // Downloading requires a logged-in user, and a locked course also requires an
                // annual subscription.
                if (!UserManager.isUserConnected()) {
                    DialogUtils.showNeedToConnectDialog(CourseDetailsActivity.this);
                } else {

                    if (!UserManager.hasAnnualSubscription() && mCourse.isLocked()) {
                        DialogUtils.showNeedAnnualSubscription(CourseDetailsActivity.this);
                    } else {
                        // The download runs from whichever chapter list is visible, so its
                        // progress shows where the user is looking. Tablet portrait uses the pager
                        // copy.
                        if (chaptersView.getVisibility() == View.VISIBLE)
                            chaptersView.onClickGlobalDownload();
                        else
                            chaptersViewPager.onClickGlobalDownload();
                    }
                }
            }

            @Override
            public void onClickSeeCertificate() {
                // Only the course identifier is passed; CertificateActivity looks up the rest.
                Intent certificate = new Intent(CourseDetailsActivity.this, CertificateActivity.class);
                certificate.putExtra(CertificateActivity.EXTRA_COURSE_ID, mCourse.getIdentifier());
                CourseDetailsActivity.this.startActivity(certificate);
            }


        });

        // Set before initPlayer so callbacks fired while the first lesson loads reach this
        // activity.
        videoView.setListener(this);
        // First attempt to load a lesson. If the chapters have not been stored yet, the change
        // listener above tries again when they are.
        if (mCourse != null && mCourse.getChapters() != null) {
            if (mCourse.getChapters().size() > 0)
                initPlayer();
        }

    }

    private void playLesson(Lesson lesson, boolean autoplay, boolean fromStart) {

        // Set before the lookups below, because getURLForCurrentVideo and
        // getDownloadedVideoForCurrentVideo both read mCurrentLesson.
        mCurrentLesson = lesson;

        // The URL and the download record are read whatever the outcome, but they are only used
        // when the lesson can play.
        boolean canPlay = canPlayVideoFromStreamOrDownload(lesson);
        String videoURL = getURLForCurrentVideo();
        DownloadedVideo downloadedVideo = getDownloadedVideoForCurrentVideo();
        // reloadPlayer gets both the stream URL and the download record, along with the autoplay
        // and start-from-beginning flags.
        if (canPlay) {
            isPlayerFailedWifi = false;
            isVideoAvailable = true;
            videoView.reloadPlayer(videoURL, downloadedVideo, autoplay, fromStart);
        } else
        {
            // Recorded so networkChanged can reload this lesson when Wi-Fi returns.
            isPlayerFailedWifi = true;
            videoView.showLoading(false);
            isVideoAvailable = false;
            // The dialog follows the preference: the Wi-Fi dialog when streaming is restricted to
            // Wi-Fi, otherwise the generic internet dialog.
            if (UserDefaults.isStreamingOnlyWifi())
            {
                DialogUtils.showWifiStreamDialog(this);
            }
            else
            {
                DialogUtils.showInternetStreamDialog(this);
            }
        }
    }

    public DownloadedVideo getDownloadedVideoForCurrentVideo() {
        // Null when there is no current lesson or no download record. The record is returned in
        // any state, not only DOWNLOADED.
        DownloadedVideo dlVideo = null;
        if (mCurrentLesson != null) {
            dlVideo = mCurrentLesson.getDownloadedVideo();
        }
        return dlVideo;
    }

    private boolean canPlayVideoFromStreamOrDownload(Lesson lesson) {
        boolean canPlay = false;

        DownloadedVideo dlVideo = null;

        // A null lesson is allowed; it simply has no download, so only the network checks below
        // decide.
        if (lesson != null) {
            dlVideo = lesson.getDownloadedVideo();
        }
        boolean isOnlyWifiStream = UserDefaults.isStreamingOnlyWifi();

        // A fully downloaded copy wins regardless of network. On mobile data with Wi-Fi-only
        // streaming, a lesson whose download is still in progress returns false.
        if (dlVideo != null && dlVideo.getState() == DownloadedVideo.State.DOWNLOADED) {
            canPlay = true;
        } else if (isOnlyWifiStream) {
            boolean isWifiEnable = NetworkUtils.isWifiConnected(this);
            if (isWifiEnable) {
                canPlay = true;
            }
        } else if (Foundation.isNetworkAvailable()) {
            canPlay = true;
        }

        return canPlay;
    }

    @Override
    public void onClickFullScreen() {

        int orientation = this.getResources().getConfiguration().orientation;
        // Read before anything changes, so the tablet animation knows which layout to start from.
        boolean cameFromPortrait = isPortrait();

        // Tablets toggle full screen in place by resizing views; phones rotate instead, and
        // onConfigurationChanged applies the full-screen UI.
        if (isTabletLayout) {

            if (isFullScreen) {
                removeFullScreenTablet(cameFromPortrait);
            } else {
                isFullScreen = true;
                Log.d(TAG, "onClickFullScreen: GO fullScreen");
                setVideoFullScreenTablet(cameFromPortrait);
                courseLiked.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                chaptersView.setVisibility(View.GONE);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            }
        } else {
            // Phones switch to the opposite orientation and record it in forcedOrientation, so the
            // orientation listener can release the lock once the device is turned to match.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                forcedOrientation = Configuration.ORIENTATION_PORTRAIT;
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                forcedOrientation = Configuration.ORIENTATION_LANDSCAPE;
            }
        }
    }

    /**
     * Reverses setVideoFullScreenTablet by restoring the split layout and showing the side
     * controls again.
     */
    private void removeFullScreenTablet(boolean cameFromPortrait) {
        Log.d(TAG, "onClickFullScreen: remove fullScreen");
        removeFullScreen(cameFromPortrait);
        isFullScreen = false;
        courseLiked.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        chaptersView.setVisibility(View.VISIBLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        NetworkReceiver.displayStatusBandIfNeeded();
    }

    @Override
    public void onClickNext() {
        if (mCourse != null && mCurrentLesson != null) {
            // Saves the position in the current lesson before another lesson replaces it.
            videoView.savePlayingState();
            // A null result means no further unlocked lesson exists, which leads to the login or
            // subscription dialog.
            Lesson nextLesson = mCourse.nextUnlockedLesson(mCurrentLesson);
            if (nextLesson != null) {
                if (canPlayVideoFromStreamOrDownload(nextLesson)) {
                    playLesson(nextLesson, true, true);
                } else {
                    // When the next lesson cannot be played, only the internet dialog is shown and
                    // the current lesson stays loaded.
                    DialogUtils.showInternetStreamDialog(this);
                }
            } else {
                manageLockedLesson();
            }
        }
    }

    @Override
    public void onClickPrevious() {
        if (mCourse != null && mCurrentLesson != null) {
            videoView.savePlayingState();
            // When there is no previous lesson nothing happens; unlike onClickNext, no
            // locked-lesson dialog is shown.
            Lesson previousLesson = mCourse.previousLesson(mCurrentLesson);
            if (previousLesson != null) {
                if (canPlayVideoFromStreamOrDownload(previousLesson)) {
                    playLesson(previousLesson, true, true);
                } else {
                    DialogUtils.showInternetStreamDialog(this);
                }
            }
        }
    }

    @Override
    public void onWillPlay() {
        // Marks the lesson as seen and current in both chapter lists before playback starts.
        if (mCurrentLesson != null) {
            willPlayLesson(mCurrentLesson);
        }
    }

    @Override
    public void onPlay() {
        // Playability is checked again at press time, since the network may have changed since the
        // lesson was loaded.
        if (canPlayVideoFromStreamOrDownload(mCurrentLesson)) {
            videoView.playVideo();
            willPlayLesson(mCurrentLesson);
        } else {
            if (UserDefaults.isStreamingOnlyWifi()) {
                DialogUtils.showWifiStreamDialog(this);
            } else {
                DialogUtils.showInternetStreamDialog(this);
            }
        }
        // The screen is kept on in both branches, including when a dialog is shown instead of
        // playing; onPauseAction clears it.
        keepScreenOn(true);
    }

    @Override
    public void onPauseAction() {
        keepScreenOn(false);
    }

    public void keepScreenOn(boolean keepOn) {
        // FLAG_KEEP_SCREEN_ON applies to this window only, so it ends with the activity even if
        // onPauseAction is never called.
        if (keepOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void onLessonLocked() {
        manageLockedLesson();
    }

    @Override
    public boolean isNextAvailable() {
        // False when no course or lesson is loaded, so the player can hide its next control.
        boolean available = false;
        if (mCourse != null && mCurrentLesson != null) {
            available = mCourse.hasNextLesson(mCurrentLesson);
        }
        return available;
    }

    @Override
    public boolean isPreviousAvailable() {
        boolean available = false;
        if (mCourse != null && mCurrentLesson != null) {
            available = mCourse.hasPreviousLesson(mCurrentLesson);
        }
        return available;
    }

    @Override
    public int progressionForCurrentVideo() {
        // 100 is returned when no lesson is loaded.
        int progress = 100;
        if (mCurrentLesson != null) {
            progress = mCurrentLesson.getProgression();
        }
        return progress;
    }

    @Override
    public boolean isQualityChangeAvailable() {
        boolean available = true;
        // Returns false when offline, or when streaming is Wi-Fi-only and the connection is not
        // Wi-Fi. For example, on mobile data with that preference on, the result is false.
        if (NetworkUtils.isConnected(this) == false || (UserDefaults.isStreamingOnlyWifi() && NetworkUtils.isWifiConnected(this) == false)) {
            available = false;
        }
        return available;
    }

    /**
     * True only for a fully downloaded video whose quality equals the streaming quality stored in
     * UserDefaults; the comparison uses that stored value.
     */
    public boolean hasDonwloadedVideoForQuality(LessonManager.Quality quality) {
        boolean hasDLVideo = false;
        if (mCurrentLesson != null) {
            if (mCurrentLesson.getDownloadedVideo() != null) {
                if (mCurrentLesson.getDownloadedVideo().getState() == DownloadedVideo.State.DOWNLOADED) {
                    DownloadedVideo video = mCurrentLesson.getDownloadedVideo();
                    LessonManager.Quality currentQuality = UserDefaults.getQualityStreaming();
                    if (video.getQuality() == currentQuality) {
                        hasDLVideo = true;
                    } else {
                        hasDLVideo = false;
                    }
                }
            }
        }

        return hasDLVideo;
    }

    public String getURLForCurrentVideo() {

        String url = "";

        if (mCurrentLesson != null) {
            // The URL follows the streaming quality stored in UserDefaults; an empty string is
            // returned when no lesson is loaded.
            url = mCurrentLesson.getURLForQuality(UserDefaults.getQualityStreaming());

        }

        return url;
    }

    @Override
    public void changeQualityForCurrentVideo(LessonManager.Quality newQuality) {
        // A matching local copy is prepared when there is one; otherwise the stream URL for the
        // stored quality is prepared.
        if (hasDonwloadedVideoForQuality(newQuality)) {
            DownloadedVideo downloadedVideo = getDownloadedVideoForCurrentVideo();
            if (downloadedVideo != null) {
                videoView.preparePlayer(downloadedVideo, false, true);
            }

        } else {
            String url = getURLForCurrentVideo();
            videoView.preparePlayer(url, false, true);
        }
        // Runs in both branches, including when the downloaded record turned out to be null and
        // nothing was prepared.
        videoView.loadVideo();
    }

    @Override
    public void onUpdateProgression(int newProgression) {

        // The lesson is marked as the course's current one before its local progression is stored.
        if (mCurrentLesson != null && mCurrentLesson.getIdentifier() != null) {
            CourseManager.updateLessonAsCurrent(mCurrentLesson.getIdentifier());
            LessonManager.updateLocalProgression(mCurrentLesson.getIdentifier(), newProgression);
        }

        // The course progression is updated after the lesson's own value has been stored.
        if (mCourse != null && mCourse.getIdentifier() != null) {
            CourseManager.updateProgression(mCourse.getIdentifier());
        }
    }

    @Override
    public String titleForCurrentVideo() {
        // An empty title is returned unless both a course and a lesson are loaded.
        String title = "";
        if (mCourse != null && mCurrentLesson != null) {
            title = mCurrentLesson.getTitle();
        }
        return title;
    }

    private void willPlayLesson(Lesson lesson) {
        // Seen status is recorded only for logged-in users; see updateSeenForLesson.
        updateSeenForLesson(lesson);
        chaptersView.markLessonAsCurrent(lesson);
        if (chaptersViewPager != null) {
            chaptersViewPager.markLessonAsCurrent(lesson);
        }
    }

    private void reloadCourse() {
        if (mCourse != null) {

            // Fetches the details JSON text, parses it into an object, then hands it to
            // CourseManager.parseJSONCourse. The subscriber ignores every result and error, so the
            // screen only changes if the stored course changes and fires the Realm change
            // listener.
            CourseManager.fetchDetailsForCourseID(mCourse.getIdentifier())
                    .flatMap(new Func1<String, Observable<JSONObject>>() {
                        @Override
                        public Observable<JSONObject> call(String jsonString) {
                            return JSONParser.create(jsonString);
                        }
                    })
                    .flatMap(new Func1<JSONObject, Observable<String>>() {

                        @Override
                        public Observable<String> call(JSONObject json) {
                            return CourseManager.parseJSONCourse(json);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<String>() {

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(String courseID) {
                        }
                    });
        }
    }

    private void initPlayer() {

        Log.d(TagUtils.tag(this), "reloadPlayer");

        // Runs at most until one lesson has been loaded; after that isPlayerInit short-circuits
        // every call.
        if (mCourse != null && !isPlayerInit) {

            Log.d(TagUtils.tag(this), "isPlayerInit");

            // The preview image is set on every call that passes the guard, before any lesson is
            // chosen.
            videoView.displayPreviewImageWithURL(mCourse.getImageUrl());

            Lesson currentLesson = mCourse.getCurrentLesson();

            if (currentLesson != null) {

                Log.d(TagUtils.tag(this), "currentLesson != null ID :" + currentLesson.getIdentifier());

                String url = currentLesson.getURLForQuality(UserDefaults.getQualityStreaming());
                // A null URL for the stored quality leaves the player showing only the preview.
                if (url != null) {

                    Log.d(TagUtils.tag(this), "quality stream != null");

                    boolean canPlay = canPlayVideoFromStreamOrDownload(currentLesson);

                    if (canPlay) {
                        // If the user already loaded a lesson, it is replaced only when it differs
                        // from the course's current lesson.
                        if (mCurrentLesson != null) {
                            String actualLessonID = mCurrentLesson.getIdentifier();
                            // IDs are compared case-insensitively. When they match, isPlayerInit
                            // stays false and a later change can check again.
                            if (actualLessonID.equalsIgnoreCase(currentLesson.getIdentifier()) == false) {
                                isPlayerInit = true;
                                playLesson(currentLesson, false, false);
                            }
                        } else {
                            isPlayerInit = true;
                            // Autoplay is false, so the lesson is prepared but not started until
                            // the user presses play or start.
                            mCurrentLesson = currentLesson;
                            playLesson(currentLesson, false, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Finishes directly, without going through onBackPressed's full-screen exit.
     */
    @OnClick(R.id.back_button)
    public void onClick() {
        finish();
    }


    private void setVideoFullScreenTablet(boolean cameFromPortrait) {

        // Hides the network status band so it does not cover the full-screen video.
        NetworkReceiver.hideStatusBand();


       // The left part is stretched to the whole window before the video grows inside it.
       leftPart.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));



        // Portrait animates only the height, landscape animates both height and width. Each
        // animation is given the display size and the view's current size and runs linearly for
        // 300 ms.
        if (cameFromPortrait) {
            DisplayMetrics display = this.getResources().getDisplayMetrics();
            int videoHeight = display.heightPixels;
            Animation myAnim = new VideoFullAnimPortrait(videoView, videoHeight, videoView.getHeight());
            myAnim.setInterpolator(new LinearInterpolator());
            myAnim.setDuration(300);
            videoView.startAnimation(myAnim);
            videoView.displayAllControls();
        } else {
            DisplayMetrics display = this.getResources().getDisplayMetrics();
            int videoHeight = display.heightPixels;
            int videoWidth = display.widthPixels;
            Animation myAnim = new VideoFullAnimLandscape(videoView, videoHeight, videoView.getHeight(), videoWidth, videoView.getWidth());
            myAnim.setInterpolator(new LinearInterpolator());
            myAnim.setDuration(300);
            videoView.startAnimation(myAnim);
            videoView.displayAllControls();
        }
    }

   private void removeFullScreen(boolean cameFromPortrait) {

       // The status band comes back only if NetworkReceiver finds it is needed.
       NetworkReceiver.displayStatusBandIfNeeded();

       // Restores the same layout configureViewsTablet built for the current orientation,
       // including the 60/40 split in landscape.
       if (cameFromPortrait) {
           DisplayMetrics display = this.getResources().getDisplayMetrics();
           changeSizeViewsPortrait(display.widthPixels, display.heightPixels);
           videoView.changeLayoutToPortrait(true);
       }
       else{
           DisplayMetrics display = this.getResources().getDisplayMetrics();
           int widthLeftView = (int) ((display.widthPixels) * 0.6);
           int widthRightView = (int) ((display.widthPixels) * 0.4);
           changeSizeViewsLandscape(display.widthPixels, display.heightPixels, widthLeftView, widthRightView);
           videoView.changeLayoutToLandscapeTablet(true);
       }
    }

    /* Changer les vues pour que, le chapitre soit le bon par rapport à la vue*/
    private void changeSizeViewsLandscape(int width, int height, int widthLeftView, int widthRightView) {
        // The left part gets 60 percent of the width and the full height.
        if (leftPart != null) {
            leftPart.setLayoutParams(new RelativeLayout.LayoutParams(widthLeftView, height));
        }
        // The chapter list takes the remaining width, placed after leftPart through its id, so
        // leftPart must have an id.
        if (chaptersView != null && leftPart != null) {
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(widthRightView, height);
            rl.addRule(RelativeLayout.END_OF, leftPart.getId());
            chaptersView.setLayoutParams(rl);
        }
    }
    /**
     * leftPart is dereferenced without a check; the callers are tablet-only paths where it is
     * bound.
     */
    private void changeSizeViewsPortrait(int width, int height) {
       leftPart.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
    }

    /**
     * Logs the switch only; the layout and isTabletLayout are not re-evaluated here.
     */
    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Only the new mode is written to the Crashlytics log.
        Crashlytics.log("Multi-Window mode " + (isInMultiWindowMode ? "enabled" : "disabled"));
    }

    /**
     * Orientation last handled by onConfigurationChanged. It is 0 until onCreate sets it.
     */
    private int orientationCached = 0;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // only orientation changes are handled here
        if (orientationCached != newConfig.orientation) {

            Crashlytics.log("Orientation changed to " + newConfig.orientation + "for CourseDetailsActivity");

            if (isTabletLayout) {

                // Tablet landscape shows the split layout with chapters on the side;
                // displayLandscapeTablet also drops the plan tab.
                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

                    displayLandscapeTablet();

                    // When rotating while full screen, the full-screen layout is applied again
                    // over the split that was just built.
                    if (isFullScreen)
                    {
                        // Set layout params to enter fullscreen
                        leftPart.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                        videoView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                        // Change layout inside the video player to a fullscreen mode
                        videoView.changeLayoutToLandscape();
                        // Hide unwanted views
                        chaptersView.setVisibility(View.GONE);
                        NetworkReceiver.hideStatusBand();
                    }

                }
                else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

                    // Tablet portrait gives the left part the whole screen and moves the chapters
                    // back into the pager.
                    DisplayMetrics display = this.getResources().getDisplayMetrics();

                    changeSizeViewsPortrait(display.widthPixels, display.heightPixels);
                    chaptersView.setVisibility(View.GONE);

                    chaptersViewPager.setVisibility(View.VISIBLE);
                    chaptersViewPager.reloadViews();
                    // Tab and page are both inserted at 0, the mirror of their removal in
                    // displayLandscapeTablet. For example, tabs [description, review] become
                    // [plan, description, review].
                    tabLayoutDetails.addTab(tabLayoutDetails.newTab().setText(getResources().getString(R.string.description_plan)), 0);
                    detailsPagerAdapter.addView(chaptersViewPager, 0);
                }
            } else {

                // Display Status Bar if needed
                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // This branch uses the phone layout, but a tablet in multi-window mode can
                    // land here too; only real phones get the full-screen window flags.
                    if (!ScreenUtils.isTablet ()) {
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); // add the flag fullscreen when going landscape
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
                    }
                    // Rotating a phone to landscape is its full-screen mode, so the overlay
                    // controls and status band are hidden.
                    courseLiked.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    NetworkReceiver.hideStatusBand();
                    isFullScreen = true;
                } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // Back in portrait the status bar returns and full screen ends.
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    courseLiked.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                    NetworkReceiver.displayStatusBandIfNeeded();
                    isFullScreen = false;
                }
            }
        }

        // Cached after handling, so later configuration changes with the same orientation are
        // skipped.
        orientationCached = getResources().getConfiguration().orientation;
    }

    /**
     * Expects the plan tab and its page at position 0, as they are in portrait, because
     * removeTabAt(0) and removeView(..., 0) drop whatever is first.
     */
    private void displayLandscapeTablet() {
        DisplayMetrics display = this.getResources().getDisplayMetrics();
        int widthLeftView = (int) ((display.widthPixels) * 0.6);
        int widthRightView = (int) ((display.widthPixels) * 0.4);
        changeSizeViewsLandscape(display.widthPixels, display.heightPixels, widthLeftView, widthRightView);
        chaptersView.setVisibility(View.VISIBLE);
        chaptersView.reloadViews();
        chaptersViewPager.setVisibility(View.GONE);
        // For example, tabs [plan, description, review] become [description, review], with the
        // pager pages matching.
        tabLayoutDetails.removeTabAt(0);
        detailsPagerAdapter.removeView(mViewPager, 0);
    }

    @Override
    protected void onDestroy() {
        // The player is paused; releasing it is left to onPause and onStop.
        videoView.pause();
        if (orientationListener != null) {
            orientationListener.disable();
        }
        // mChangeListener is set only by commonInit, which runs only with a course, so mCourse is
        // non-null here.
        if (mChangeListener != null) {
            mCourse.removeChangeListener(mChangeListener);
        }
        super.onDestroy();
    }

    private void manageLockedLesson() {
        // Paused first so the video does not keep playing behind the dialog.
        videoView.pause();
        // A logged-in user is told an annual subscription is required; anyone else is asked to log
        // in.
        if (UserManager.isUserConnected()) {
            DialogUtils.showNeedAnnualSubscription(CourseDetailsActivity.this);
        } else {
            DialogUtils.showNeedToConnectDialog(CourseDetailsActivity.this);
        }
    }

    private void updateSeenForLesson(Lesson lesson) {
        if (lesson != null) {
            // Anonymous viewing is not recorded as seen.
            if (UserManager.isUserConnected()) {
                LessonManager.markLessonAsSeen(lesson.getIdentifier());
            }
        }
    }

    /**
     * The position can be passed straight through because tabs and pages are always added and
     * removed at matching indexes.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {

        // Switching the page also moves the tab strip back through the page-change listener.
        mViewPager.setCurrentItem(tab.getPosition());

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PermissionUtils.READ_WRITE_EXTERNAL_STORAGE: {
                // Exactly two results are expected, read and write storage. Any other length
                // leaves the download queue's flag unchanged.
                if (grantResults.length == 2) {
                    // If request is cancelled, the result arrays are empty.
                    boolean hasPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED
                            && grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    // Permission counts as granted only if both are granted; one denial stores
                    // false.
                    VideoDownloadQueue.shared().setWritePermission(hasPermission);
                }
            }

        }

    }


    /**
     * Logged-out users see the login dialog; otherwise the purchase screen opens for a non-empty
     * course identifier.
     */
    private void buy() {

        if (!UserManager.isUserConnected()) {
            DialogUtils.showNeedToConnectDialog(this);
        } else {
            if (mCourse != null && mCourse.getIdentifier() != null && !mCourse.getIdentifier().isEmpty()) {
                Intent buyCourse = new Intent(this, BuyActivity.class);
                buyCourse.putExtra("EXTRA_BUY_COURSE_ID", mCourse.getIdentifier());
                // Request code 1 is used, but onActivityResult only delegates to super, so the
                // result has no effect here.
                startActivityForResult(buyCourse, 1);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No result is handled here, including the purchase started with request code 1.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {

        // While full screen, back leaves full screen instead of closing the screen.
        if (isFullScreen) {
            if (isTabletLayout) {
                boolean cameFromPortrait = isPortrait();
                 removeFullScreenTablet(cameFromPortrait);
            } else {
                // On phones portrait is forced, and the orientation listener hands control back to
                // the sensor once the device is upright.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                forcedOrientation = Configuration.ORIENTATION_PORTRAIT;
            }
            // Also set for the phone branch, before the resulting configuration change clears it
            // again.
            isFullScreen = false;
        } else {
            isFullScreen = false;
            super.onBackPressed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TokenInvalidEvent event) {
        // A dialog without cancel: its only button logs the user out and rebuilds the screen
        // stack.
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ElvaviaApplication.logoutUser();
                        Intent homeIntent = new Intent(CourseDetailsActivity.this, HomeActivity.class);
                        // These flags clear the task so HomeActivity becomes its root.
                        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        Intent detailsIntent = new Intent(CourseDetailsActivity.this, CourseDetailsActivity.class);
                        detailsIntent.putExtra("courseId", mCourse.getIdentifier());
                        // Home is started first to clear the task, then the same course is
                        // reopened on top of it and this instance finishes.
                        CourseDetailsActivity.this.startActivity(homeIntent);
                        CourseDetailsActivity.this.startActivity(detailsIntent);
                        finish();

                    }
                }).create();
        // Not cancelable, so back or an outside tap cannot dismiss it without logging out.
        alertDialog.setCancelable(false);
        alertDialog.setTitle(getResources().getString(R.string.myaccount_disconnected_title));
        alertDialog.setMessage(getResources().getString(R.string.myaccount_disconnected_message));
        alertDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DownloadProgress downloadProgress) {
        if (mCourse != null) {
            if (mCourse.getIdentifier() != null)
            {
                // Events for other courses are ignored; course IDs are compared
                // case-insensitively.
                if(downloadProgress.getCourseID().equalsIgnoreCase(mCourse.getIdentifier()))
                {
                    if (chaptersView != null)
                        chaptersView.updateProgressForDownloadProgress(downloadProgress);

                    // Both chapter lists are updated, so the tablet's side list and pager copy
                    // stay in step.
                    if (chaptersViewPager != null)
                        chaptersViewPager.updateProgressForDownloadProgress(downloadProgress);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NetworkStateEvent event) {
        // Every connectivity change posted on the bus ends in networkChanged.
        Log.d(TAG, "onMessageEvent: Status OF Internet change to " + event.getState());
        networkChanged(event.getState());
    }

    public void networkChanged(int state) {

        switch (state) {
            case NetworkUtils.TYPE_NOT_CONNECTED:
                // The offline band is not shown over a full-screen video.
                if (!isFullScreen) {
                    NetworkReceiver.displayStatusBandIfNeeded();
                }
                videoView.updateVideoQualitySpinnerVisibility();
                videoView.showLoading(false);
                break;
            case NetworkUtils.TYPE_WIFI:
                // retry the lesson that failed because streaming is limited to Wi-Fi
                boolean isOnlyWifiStream = UserDefaults.isStreamingOnlyWifi();
                // Only a lesson that failed under the Wi-Fi-only rule is loaded again, without
                // autoplay.
                if (isOnlyWifiStream) {
                    // mCurrentLesson may be null here; playLesson then decides on the network
                    // alone.
                    if (isPlayerFailedWifi)
                        playLesson(mCurrentLesson, false, false);
                }
                videoView.updateVideoQualitySpinnerVisibility();
                break;
            // Mobile data only refreshes whether the quality picker is shown.
            case NetworkUtils.TYPE_MOBILE:
                videoView.updateVideoQualitySpinnerVisibility();
                break;
            default:
                break;
        }
    }

    /**
     * Returns false for any orientation other than portrait, including landscape and undefined.
     */
    private boolean isPortrait() {

        int orientation = this.getResources().getConfiguration().orientation;
        boolean cameFromPortrait = false;
        // Only ORIENTATION_PORTRAIT counts as portrait.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            cameFromPortrait = true;
        }
        return cameFromPortrait;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DownloadEvent event) {
        // Both cancelled and failed downloads reset the item in both chapter lists and are queued
        // again.
        if (event.getState() == DownloadEvent.DownloadStateEvent.CANCEL ||
                event.getState() == DownloadEvent.DownloadStateEvent.FAILED) {

            String failedVideoID = event.getVideoID();

            if (chaptersView != null) {
                chaptersView.manageFailedDownload(failedVideoID);
            }

            if (chaptersViewPager != null) {
                chaptersViewPager.manageFailedDownload(failedVideoID);
            }

            // The video is queued again only when the event carries an id.
            if (failedVideoID != null)
                VideoDownloadQueue.retryFailedVideo(failedVideoID);
        }
    }
}
