/*
 * Shows the courses for which the connected user has downloaded videos, and lets the user delete
 * one course's downloads by swiping its row or all downloads at once. init inflates the layout,
 * binds the views and calls displayDownloadedCourse, which loads the user's DownloadedVideo
 * records, derives the course list from them through initArray and wires the adapter's click,
 * delete-all and swipe callbacks. initArray keeps three pieces of shared state in step: the unique
 * video ids, the unique course ids and the Realm courses for those course ids. A change to the
 * downloads, and the end of a delete-all, both go through onMessageEvent, which reruns initArray
 * and hands the new courses to the adapter.
 */
package com.elvavia.android2.UI.Views.Courses;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import carbon.widget.RecyclerView;

import com.elvavia.android2.Business.Managers.CourseManager;
import com.elvavia.android2.Business.Managers.UserManager;
import com.elvavia.android2.Model.Course;
import com.elvavia.android2.Model.DownloadedVideo;
import com.elvavia.android2.R;
import com.elvavia.android2.UI.Activities.CourseDetails.CourseDetailsActivity;
import com.elvavia.android2.UI.Adapters.Courses.CoursesRecyclerAdapter;
import com.elvavia.android2.UI.Utils.CourseHorizontalCardView;
import com.elvavia.android2.Utils.DialogUtils;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.HashSet;
import java.util.Set;

public class CourseDownloadedView extends RelativeLayout {


    private Context mContext;
    private LayoutInflater mInflater;
    private CoursesRecyclerAdapter coursesRecyclerAdapter;
    /**
     * Courses whose ids are in arrayIdCourse, or null when the user has no downloads; this is what
     * the adapter displays.
     */
    private RealmResults<Course> coursesDownloaded;
    /**
     * initArray replaces this with a fresh query on every run, so after setup the field no longer
     * refers to the results object the change listener was added to.
     */
    private RealmResults<DownloadedVideo> downloadedVideos;
    /**
     * Unique ids of the user's downloaded videos as of the last initArray; deleteAll deletes
     * exactly this set.
     */
    private String[] arrayIdDownloadedVideo;
    /**
     * Unique course ids taken from those videos, used as the query key for coursesDownloaded.
     */
    private String[] arrayIdCourse;
    private RealmChangeListener mChangeListener;


    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.blankScreen)
    View blankScreen;
    @BindView(R.id.blankMessage)
    TextView blankMessage;
    @BindView(R.id.blankTitle)
    TextView blankTitle;

    public CourseDownloadedView(Context context) {
        super(context);
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        init();
    }

    public CourseDownloadedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        init();
    }

    public CourseDownloadedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        init();
    }


    public void init() {
        mInflater.inflate(R.layout.view_downloaded_courses, this, true);
        ButterKnife.bind(this);
        displayDownloadedCourse();
    }

    private void displayDownloadedCourse() {
        if (mContext == null || recyclerView == null) {
            return;
        }

        // Without a connected user there is no user id to query, so only the blank screen is shown
        // and no adapter is created.
        if (!UserManager.isUserConnected()) {
            displayBlankScreen();
        } else {
            downloadedVideos = DownloadedVideo.getAllDownloadedVideoWithUserId(UserManager.currentUser().getIdentifier());
            // Each change to the downloads rebuilds the id arrays and the course results through
            // initArray, and gives the new results to the list.
            mChangeListener = new RealmChangeListener() {
                @Override
                public void onChange(Object element) {
                    onMessageEvent();
                }
            };

            // A null query result shows the blank screen and leaves the adapter unset, so
            // onMessageEvent must not be reached in that state.
            if (downloadedVideos == null) {
                displayBlankScreen();
            } else {
                downloadedVideos.addChangeListener(mChangeListener);
                // initArray has to run before the adapter is built because it sets
                // coursesDownloaded, the list passed to the adapter constructor.
                initArray();
                recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                // The number of rows changes as downloads come and go, so the RecyclerView is not
                // declared fixed-size.
                recyclerView.setHasFixedSize(false);
                recyclerView.setNestedScrollingEnabled(false);
                coursesRecyclerAdapter = new CoursesRecyclerAdapter(mContext, coursesDownloaded, true);
                coursesRecyclerAdapter.setListener(new CoursesRecyclerAdapter.CourseRecyclerAdapterListener() {
                    @Override
                    public void onClickCourse(Course course) {
                        Intent details = new Intent(mContext, CourseDetailsActivity.class);
                        details.putExtra("courseId", course.getIdentifier());
                        mContext.startActivity(details);
                    }
                });
                // The adapter's delete-all action routes to deleteAll, which asks for confirmation
                // before anything is removed.
                coursesRecyclerAdapter.setDownloadedListener(new CoursesRecyclerAdapter.CourseDownloadedAdapterListener() {
                    @Override
                    public void onClickDeleteAll() {
                        deleteAll();
                    }
                });
                recyclerView.setAdapter(coursesRecyclerAdapter);
                coursesRecyclerAdapter.setOnItemSwipeListener(new CoursesRecyclerAdapter.OnItemSwipeListener() {
                    @Override public void onItemSwiped(final CourseHorizontalCardView cardView, final int position) {
                        // The course is the one the swiped row shows, taken from the adapter's
                        // list at swipe time.
                        final String courseID = coursesRecyclerAdapter.getCourses().get(position).getIdentifier();

                        AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                                .setPositiveButton(mContext.getResources().getString(R.string.common_delete), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // The id was captured before the dialog opened, so the
                                        // course deleted is the one swiped even if the list
                                        // changes while the dialog is up. Both buttons call
                                        // swipeBack so the card never stays displaced.
                                        CourseManager.removeAllDownloadedVideosWithCourseID(courseID);
                                        cardView.swipeBack();
                                    }
                                })
                                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        cardView.swipeBack();
                                    }
                                })

                                .create();
                        alertDialog.setTitle(mContext.getResources().getString(R.string.mycourses_download_delete_title));
                        alertDialog.setMessage(mContext.getResources().getString(R.string.mycourses_download_delete_message));
                        alertDialog.show();
                    }
                });
                // The choice is made from the video records, not the courses. In this view the
                // blank screen only toggles its own visibility and leaves recyclerView untouched,
                // unlike the bought and favorite views.
                if (downloadedVideos.isEmpty()) {
                    displayBlankScreen();
                } else {
                    hideBlankScreen();
                }

            }
        }
    }

    /**
     * Rebuilds all derived state from a new query of the current user's downloads. The sets remove
     * duplicates: videos v1 and v2 of course A and v3 of course B give three video ids and two
     * course ids, A and B, in HashSet order, so course order does not follow video order. No
     * downloads give two empty arrays and null courses.
     */
    private void initArray() {
        // Dereferences currentUser(), so this relies on a user still being connected whenever the
        // listener or deleteAll triggers a refresh.
        downloadedVideos = DownloadedVideo.getAllDownloadedVideoWithUserId(UserManager.currentUser().getIdentifier());
        if (downloadedVideos.isEmpty()) {
            arrayIdCourse = new String[0];
            arrayIdDownloadedVideo = new String[0];
            coursesDownloaded = null;
        } else {
            Set<String> listIdVideo = new HashSet<>();
            Set<String> listIdCourse = new HashSet<>();
            int sizeVideos = 0;
            for(DownloadedVideo video : downloadedVideos) {
                listIdCourse.add(video.getCourseId());
                listIdVideo.add(video.getIdentifier());
                sizeVideos += video.getFileSize();
            }
            // Passing a correctly sized array lets toArray fill it in place instead of allocating
            // another one.
            arrayIdCourse = listIdCourse.toArray(new String[listIdCourse.size()]);
            arrayIdDownloadedVideo = listIdVideo.toArray(new String[listIdVideo.size()]);
            if (arrayIdCourse != null && arrayIdCourse.length != 0) {
                coursesDownloaded = null;
                coursesDownloaded = CourseManager.findCoursesWithIds(arrayIdCourse);
            }else {
                coursesDownloaded = null;
            }
        }
    }

    private void displayBlankScreen(){
        blankTitle.setText(getResources().getString(R.string.blank_downloaded_title));
        blankMessage.setText(getResources().getString(R.string.blank_downloaded_message));
        blankScreen.setVisibility(VISIBLE);
    }

    private void hideBlankScreen(){
        blankScreen.setVisibility(GONE);
    }

    /**
     * Single refresh path used by the change listener and by deleteAll's completion; it updates
     * views, so it has to be called on the UI thread.
     */
    public void onMessageEvent() {
        initArray();
        updateRecyclerView();
    }

    /**
     * The adapter may receive null here when the last download is gone; the blank screen is then
     * shown because the null check fails.
     */
    private void updateRecyclerView() {
        coursesRecyclerAdapter.setCourses(coursesDownloaded);
        coursesRecyclerAdapter.notifyDataSetChanged();

        if(coursesDownloaded != null && !coursesDownloaded.isEmpty()) {
            hideBlankScreen();
        }else {
            displayBlankScreen();
        }
    }

    /**
     * Does nothing while no courses are listed. On confirm, the deletion of every id in
     * arrayIdDownloadedVideo runs in an AsyncTask, with a loading dialog shown in onPreExecute and
     * dismissed in onPostExecute, both on the UI thread.
     */
    public void deleteAll() {
        if (coursesDownloaded != null && !coursesDownloaded.isEmpty()) {

            AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                    .setPositiveButton(mContext.getResources().getString(R.string.common_delete), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final Dialog loader = DialogUtils.commonLoadingDialog(mContext, R.string.delete_in_progress);
                            AsyncTask task = new AsyncTask() {
                                @Override
                                protected void onPreExecute() {
                                    super.onPreExecute();
                                    loader.show();
                                }

                                @Override
                                protected Object doInBackground(Object[] params) {
                                    // Runs off the UI thread, reading the id array captured by the
                                    // most recent initArray.
                                    DownloadedVideo.deleteVideosWithIds(arrayIdDownloadedVideo, null);
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Object o) {
                                    super.onPostExecute(o);
                                    loader.dismiss();
                                    // Refreshes from the database after the deletion so the list
                                    // and blank screen match what is left, without relying on the
                                    // change listener firing.
                                    onMessageEvent();

                                }
                            };
                            task.execute();

                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        // Cancelling only closes the dialog; no state changes.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })

                    .create();
            alertDialog.setTitle(mContext.getResources().getString(R.string.delete_all_video_title));
            alertDialog.setMessage(mContext.getResources().getString(R.string.delete_all_video_message));
            alertDialog.show();

        }
    }


}
