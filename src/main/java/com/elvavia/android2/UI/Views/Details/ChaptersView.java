/*
 * Shows a course's chapters and lessons through a ChaptersCustomAdapter and handles per-lesson and
 * whole-course video downloads. updateWithCourse must be called first: it stores the course,
 * builds the adapter and its click listener, and subscribes to Realm changes on the chapter
 * results so each change rebinds the rows. Download state is tracked in a map from video
 * identifier to a Realm change listener attached to that DownloadedVideo. The map is filled when
 * downloads start or the window becomes visible, and emptied when the window goes invisible or
 * when downloads finish, fail or are cancelled. User actions and download events are passed out
 * through ChaptersViewListener.
 */
package com.elvavia.android2.UI.Views.Details;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elvavia.android2.Application.ApplicationAnalytics;
import com.elvavia.android2.Business.Events.DownloadProgress;
import com.elvavia.android2.Business.Listeners.DownloadedVideoListener;
import com.elvavia.android2.Business.Managers.CourseManager;
import com.elvavia.android2.Business.Managers.LessonManager;
import com.elvavia.android2.Business.Managers.UserManager;
import com.elvavia.android2.Model.Absctractions.ChapterDisplay;
import com.elvavia.android2.Model.Chapter;
import com.elvavia.android2.Model.Course;
import com.elvavia.android2.Model.DownloadedVideo;
import com.elvavia.android2.Model.Lesson;
import com.elvavia.android2.R;
import com.elvavia.android2.UI.Adapters.Details.ChaptersCustomAdapter;
import com.elvavia.android2.Utils.DialogUtils;
import com.elvavia.android2.Utils.DownloadUtils;
import com.elvavia.android2.Utils.NetworkReceiver;
import com.elvavia.android2.Utils.NetworkUtils;
import com.elvavia.android2.Utils.ScreenUtils;
import com.elvavia.android2.Utils.StringUtils;
import com.elvavia.android2.Utils.UserDefaults;
import com.elvavia.android2.Utils.Video.VideoDownloadQueue;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.HashMap;

public class ChaptersView extends RelativeLayout {

    private VideoDownloadQueue.VideoDownloadQueueListener mListenerVideoQueueDownload;

    /**
     * Set only by updateWithCourse; while it is null, initRecyclerView,
     * listenToCourseDownloadVideos and onClickGlobalDownload do nothing for the course.
     */
    private Course mCourse;

    @BindView(R.id.chapters_textview_duration)
    TextView mTextViewDuration;
    @Nullable
    @BindView(R.id.chapters_layout)
    LinearLayout chaptersLayout;

    @BindView(R.id.progressBarChapter)
    ProgressBar progressBarChapter;

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Null until initRecyclerView runs with both a course and a chapters layout; most callers skip
     * their work while it is null, but reloadViews does not check it.
     */
    private ChaptersCustomAdapter mAdapter;
    private ChaptersCustomAdapter.ChaptersCustomAdapterListener mAdapterListener;

    /**
     * Keys are DownloadedVideo identifiers, values are the listener attached to that video. A
     * present key means the video is being watched, so it is not subscribed twice. An empty map is
     * read by onClickGlobalDownload and manageFailedDownload as "nothing downloading for this
     * course".
     */
    private HashMap<String, RealmChangeListener> downloadListeners;
    /**
     * Live Realm results for the course's chapters; mChangeListener is attached to them so that
     * any change rebinds the rows.
     */
    private RealmResults<Chapter> mChapters;


    public void setListener(ChaptersViewListener listener) {
        this.mListener = listener;
    }

    private ChaptersViewListener mListener;

    /**
     * Rebinds the chapter rows on every change to mChapters; removed again in
     * onDetachedFromWindow.
     */
    private RealmChangeListener mChangeListener;

    /**
     * Without attributes the view always uses the non-scrollable layout.
     */
    public ChaptersView(Context context) {
        super(context);
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.init(false);
    }

    public ChaptersView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.init(getScrollStateFromAttrs(attrs));
    }

    public ChaptersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.init(getScrollStateFromAttrs(attrs));
    }

    /**
     * Reads the isScrollable styleable attribute, which is false when absent, and recycles the
     * TypedArray before returning, as TypedArray requires.
     */
    private boolean getScrollStateFromAttrs(AttributeSet attrs) {
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.ChaptersView);
        boolean isScrollable = typedArray.getBoolean(R.styleable.ChaptersView_isScrollable, false);
        typedArray.recycle();
        return isScrollable;
    }

    /**
     * Inflates the layout into this view and binds the fields, so it must run before any field is
     * touched. At construction mCourse is still null, so the listenToCourseDownloadVideos call
     * here subscribes to nothing; later subscriptions come from onWindowVisibilityChanged and
     * downloadLesson.
     */
    public void init(boolean isScrollable) {

        if (isScrollable) {
            mInflater.inflate(R.layout.view_chapters_scrollable, this, true);
        } else {
            mInflater.inflate(R.layout.view_chapters, this, true);
        }
        ButterKnife.bind(this);

        downloadListeners = new HashMap<>();

        listenToCourseDownloadVideos();
    }

    /**
     * Builds mChapters and a new adapter from the current course. It does this only when a
     * context, a chapters layout and a course all exist; otherwise mAdapter keeps its previous
     * value. Each call to updateWithCourse runs it again and replaces the adapter.
     */
    private void initRecyclerView() {
        if (mContext != null) {
            if (chaptersLayout != null) {
                if (mCourse != null) {
                    // where().findAll() turns the course's chapter list into RealmResults, which
                    // is the form that accepts the change listener added in updateWithCourse.
                    mChapters = mCourse.getChapters().where().findAll();
                    if (chaptersLayout != null) {
                        mAdapter = new ChaptersCustomAdapter(mContext, chaptersLayout, ChapterDisplay.generateChapterDisplayFromChapters(mChapters));
                    }

                    chaptersLayout.setFocusable(false);

                    mAdapterListener = new ChaptersCustomAdapter.ChaptersCustomAdapterListener() {
                        @Override
                        public void onClickDownload(String lessonIdentifier) {
                            if (UserManager.isUserConnected()) {
                                if (mCourse != null && UserManager.canDownloadCourse(mCourse.getIdentifier())) {

                                    // Get download settings, download wifi?
                                    boolean isOnlyWifiDownload = UserDefaults.getQualityDownloadWifi();
                                    if (isOnlyWifiDownload) {
                                        boolean isWifiEnable = NetworkUtils.isWifiConnected(mContext);
                                        if (isWifiEnable) {
                                            final Realm realm = Realm.getDefaultInstance();
                                            Lesson lesson = realm.where(Lesson.class).equalTo("identifier", lessonIdentifier).findFirst();
                                            if (lesson != null) {
                                                downloadLesson(lesson, false);
                                            }
                                        } else {
                                            DialogUtils.showInternetDownloadDialog(mContext);
                                        }
                                    } else {
                                        final Realm realm = Realm.getDefaultInstance();
                                        Lesson lesson = realm.where(Lesson.class).equalTo("identifier", lessonIdentifier).findFirst();
                                        if (lesson != null) {
                                            downloadLesson(lesson, false);
                                        }
                                    }
                                } else {
                                    DialogUtils.showNeedAnnualSubscription(mContext);
                                }
                            } else {
                                DialogUtils.showNeedToConnectDialog(mContext);
                            }
                        }

                        @Override
                        public void onClickCancel(final DownloadedVideo video) {
                            AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                                    .setPositiveButton(mContext.getResources().getString(R.string.common_confim), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            cancelVideo(video);
                                        }
                                    })
                                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .create();
                            alertDialog.setTitle(mContext.getResources().getString(R.string.download_cancel_title));
                            alertDialog.setMessage(mContext.getResources().getString(R.string.download_cancel_title));
                            alertDialog.show();
                        }

                        @Override
                        public void onClickRemove(final DownloadedVideo video) {

                            AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                                    .setPositiveButton(mContext.getResources().getString(R.string.common_delete), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The lesson id and display order are read before
                                            // deleteVideo, because the managed video object cannot
                                            // be relied on once it is deleted. A display order of
                                            // -1 means there is no row to refresh.
                                            if (video != null && video.isValid()) {
                                                String lessonID = video.getLessonId();
                                                int index = video.getLessonDisplayOrder();
                                                DownloadedVideo.deleteVideo(video);
                                                if (index != -1) {
                                                    updateRowAtIndex(index);
                                                }
                                                if (lessonID != null && mListener != null) {
                                                    Lesson lesson = LessonManager.findLessonByID(lessonID);
                                                    if (lesson != null) {
                                                        mListener.onLessonRemoved(lesson);
                                                    }
                                                }
                                            }
                                        }
                                    })
                                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .create();
                            alertDialog.setTitle(mContext.getResources().getString(R.string.download_delete_title));
                            alertDialog.setMessage(mContext.getResources().getString(R.string.download_delete_message));
                            alertDialog.show();

                        }

                        @Override
                        public void onClickLesson(Lesson lesson) {
                            if (mListener != null) {
                                boolean isOnlyWifiStream = UserDefaults.isStreamingOnlyWifi();
                                DownloadedVideo video = lesson.getDownloadedVideo();
                                if (video != null && video.getState() == DownloadedVideo.State.DOWNLOADED) {
                                    mListener.onClickLesson(lesson);
                                } else {
                                    if (isOnlyWifiStream) {
                                        boolean isWifiEnable = NetworkUtils.isWifiConnected(mContext);
                                        if (isWifiEnable) {
                                            mListener.onClickLesson(lesson);
                                        } else {
                                            DialogUtils.showWifiStreamDialog(mContext);
                                        }
                                    } else {
                                        mListener.onClickLesson(lesson);
                                    }
                                }
                            }
                        }
                    };

                    if (mAdapter != null) {
                        mAdapter.setListener(mAdapterListener);
                    }
                }
            }
        }
    }

    /**
     * The display order is read first, then the queue task is cancelled, then the video's listener
     * and map entry are dropped, and finally that single row is redrawn; -1 skips the redraw.
     */
    private void cancelVideo(DownloadedVideo video) {
        int index = video.getLessonDisplayOrder();
        VideoDownloadQueue.shared().cancelVideo(video);
        stopListeningToDownloadVideo(video);
        if (index != -1) {
            updateRowAtIndex(index);
        }
    }

    /**
     * Shows the chapter rows and hides the progress bar, then regenerates the display items from
     * the current contents of mChapters and rebinds them. Runs once from updateWithCourse and then
     * on every Realm change to the chapters.
     */
    private void updateChapters() {
        if (mContext != null && chaptersLayout != null) {
            chaptersLayout.setVisibility(VISIBLE);
            progressBarChapter.setVisibility(GONE);
            if (mAdapter != null) {
                mAdapter.bindViewsIfNeeded(ChapterDisplay.generateChapterDisplayFromChapters(mChapters));
                mAdapter.reloadViews();
            }
        }
    }


    /**
     * A null course is ignored. Otherwise the duration label is set, the adapter is rebuilt, a
     * change listener is attached to the fresh chapter results and the rows are bound right away.
     */
    public void updateWithCourse(Course course) {
        if (course != null) {
            this.mCourse = course;

            this.mTextViewDuration.setText(StringUtils.formatDurationTime(mCourse.getDuration()));

            String courseID = mCourse.getIdentifier();

            initRecyclerView();

            mChangeListener = new RealmChangeListener() {
                @Override
                public void onChange(Object element) {
                    updateChapters();
                }
            };

            // The listener can only be attached after initRecyclerView, since that is where
            // mChapters is created.
            this.mChapters.addChangeListener(mChangeListener);

            updateChapters();

        }
    }

    /**
     * The chapter change listener is removed on detach only when the device is not a tablet; on
     * tablets it stays attached.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mChangeListener != null && mChapters != null && !ScreenUtils.isTablet()) {
            mChapters.removeChangeListener(mChangeListener);
        }
    }


    /**
     * Ignores a video whose identifier is already in the map, so a video never gets two listeners
     * from this view. The row is refreshed at once, then each Realm change to the video reports
     * onDownloading while it is DOWNLOADING. When it reaches DOWNLOADED, the view stops listening
     * and reports onLessonDownloaded. Any exception in the callback, such as from a failed cast,
     * is swallowed.
     */
    private void listenToDownloadVideo(DownloadedVideo video) {
        if (video != null) {
            if (!downloadListeners.containsKey(video.getIdentifier())) {
                updateRowForDownloadedVideo(video);

                RealmChangeListener videoListener = new RealmChangeListener() {
                    @Override
                    public void onChange(Object element) {
                        try {
                            DownloadedVideo updatedVideo = (DownloadedVideo) element;
                            if (updatedVideo.getState() == DownloadedVideo.State.DOWNLOADING) {
                                if (mListener != null) {
                                    mListener.onDownloading();
                                }
                            }

                            if (updatedVideo.getState() == DownloadedVideo.State.DOWNLOADED) {
                                stopListeningToDownloadVideo(updatedVideo);
                                if (mListener != null) {
                                    mListener.onLessonDownloaded(updatedVideo.getLesson());
                                }
                            }

                        } catch (Exception e) {
                        }
                    }
                };

                // The listener is attached first and then recorded under the video identifier, the
                // key that stopListeningToDownloadVideo and manageFailedDownload later remove.
                video.addChangeListener(videoListener);
                downloadListeners.put(video.getIdentifier(), videoListener);
            }
        }
    }

    /**
     * Removes every change listener on the video, not only the one this view added, and drops the
     * map entry. An invalid or null video is skipped entirely, so its entry stays in the map.
     */
    private void stopListeningToDownloadVideo(DownloadedVideo video) {
        if (video != null && video.isValid()) {
            video.removeAllChangeListeners();
            downloadListeners.remove(video.getIdentifier());
        }
    }

    /**
     * Walks every lesson of every chapter and subscribes only to videos that exist and are not yet
     * DOWNLOADED; lessons without a video are skipped.
     */
    private void listenToCourseDownloadVideos() {
        if (mCourse != null && mCourse.getChapters() != null) {
            for (Chapter chapter : mCourse.getChapters()) {
                if (chapter.getLessons() != null) {
                    for (Lesson lesson : chapter.getLessons()) {
                        if (lesson.getDownloadedVideo() != null) {
                            if (lesson.getDownloadedVideo().getState() != DownloadedVideo.State.DOWNLOADED) {
                                listenToDownloadVideo(lesson.getDownloadedVideo());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Each listener is taken off its video, so that listening again adds no second one, and the map
     * is emptied. An empty map is what onClickGlobalDownload reads as "no download in progress for
     * this course".
     */
    private void stopListeningToCourseDownloadVideos() {

        if (downloadListeners != null) {
            for (String videoID : downloadListeners.keySet()) {
                DownloadedVideo video = DownloadedVideo.findVideoWithID(videoID);
                if (video != null) {
                    video.removeChangeListener(downloadListeners.get(videoID));
                }
            }
            downloadListeners.clear();
        }

    }

    /**
     * For a connected user who may download this course, one of three choices is offered. At 100
     * percent progress the user is asked to delete everything. With an empty listener map, the
     * user may resume or delete if some videos exist, or else confirm a full download. With active
     * listeners, the user is offered to interrupt the course's downloads.
     */
    public void onClickGlobalDownload() {
        if (UserManager.isUserConnected()) {
            if (mCourse != null && UserManager.canDownloadCourse(mCourse.getIdentifier())) {
                if (mCourse.getDownloadProgress() == 100) {

                    new MaterialDialog.Builder(mContext)
                            .title(R.string.mycourses_download_delete_title)
                            .content(R.string.mycourses_download_delete_message)
                            .positiveText(R.string.delete_downloaded_videos)
                            .negativeText(android.R.string.cancel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // deleteAllVideo is started from the dismiss listener, so the
                                    // loading dialog it opens appears only after this confirmation
                                    // dialog has closed.
                                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            deleteAllVideo();
                                        }
                                    });
                                    dialog.dismiss();
                                }
                            }).show();

                } else {

                    if (downloadListeners.isEmpty()) {
                        if (mCourse.hasDownloadedVideos()) {

                            new MaterialDialog.Builder(mContext)
                                    .title(R.string.what_do_you_want)
                                    .positiveText(R.string.resume_downloads)
                                    .negativeText(R.string.delete_downloaded_videos)
                                    .neutralText(R.string.common_cancel)
                                    .onNeutral(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                        }
                                    })
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                            // Here the removal runs on the calling thread and
                                            // without the loader, unlike deleteAllVideo, before
                                            // the listener and adapter are told.
                                            CourseManager.removeAllDownloadedVideosWithCourseID(mCourse.getIdentifier());

                                            if (mListener != null) {
                                                mListener.onAllLessonRemoved();
                                            }

                                            if (mAdapter != null) {
                                                mAdapter.reloadViews();
                                            }

                                        }
                                    })
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            // After queuing, the shared queue is suspended or
                                            // resumed according to whether DownloadUtils allows
                                            // downloading for the current activity.
                                            downloadAllVideosIfPossible();
                                            if (!DownloadUtils.canUserDownload(NetworkReceiver.currentActivity)) {
                                                VideoDownloadQueue.shared().suspend();
                                            } else {
                                                VideoDownloadQueue.shared().resume();
                                            }
                                        }
                                    })
                                    .show();


                        } else {

                            AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                                    .setPositiveButton(mContext.getResources().getString(R.string.common_continue), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            downloadAllVideosIfPossible();
                                        }
                                    })
                                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .create();
                            alertDialog.setTitle(mContext.getResources().getString(R.string.download_all_video_title));
                            alertDialog.setMessage(mContext.getResources().getString(R.string.download_all_video_message));
                            alertDialog.show();

                        }
                    } else {
                        AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                                .setPositiveButton(mContext.getResources().getString(R.string.common_interupt), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        if (mCourse != null) {

                                            // The queue is suspended while this course's tasks are
                                            // cancelled and the listeners cleared, then resumed so
                                            // that remaining tasks keep going.
                                            VideoDownloadQueue.shared().suspend();

                                            VideoDownloadQueue.shared().cancelTasksForCourse(mCourse);

                                            // Clearing the map here makes the next
                                            // onClickGlobalDownload see no download in progress.
                                            stopListeningToCourseDownloadVideos();

                                            VideoDownloadQueue.shared().resume();

                                            if (mAdapter != null) {
                                                mAdapter.reloadViews();
                                            }

                                            if (mListener != null) {
                                                mListener.onCancelAllDownloading();
                                            }
                                        }
                                    }
                                })
                                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .create();
                        alertDialog.setTitle(mContext.getResources().getString(R.string.download_cancel_all_title));
                        alertDialog.setMessage(mContext.getResources().getString(R.string.download_cancel_all_message));
                        alertDialog.show();
                    }
                }
            } else {
                DialogUtils.showNeedAnnualSubscription(mContext);
            }
        } else {
            DialogUtils.showNeedToConnectDialog(mContext);
        }
    }

    /**
     * Shows a loader, removes the course's downloaded videos on a background thread, then on the
     * main thread dismisses the loader and notifies the listener and adapter. The course
     * identifier is read on the calling thread because Realm objects cannot be used from another
     * thread.
     */
    private void deleteAllVideo() {
        if (mCourse != null) {
            final MaterialDialog loader = DialogUtils.commonLoadingDialog(mContext, R.string.delete_in_progress);
            final String courseID = mCourse.getIdentifier();
            AsyncTask task = new AsyncTask() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    loader.show();
                }

                @Override
                protected Object doInBackground(final Object[] params) {
                    CourseManager.removeAllDownloadedVideosWithCourseID(courseID);
                    return null;
                }

                @Override
                protected void onPostExecute(Object o) {
                    super.onPostExecute(o);
                    loader.dismiss();
                    if (mListener != null) {
                        mListener.onAllLessonRemoved();
                    }
                    if (mAdapter != null) {
                        mAdapter.reloadViews();
                    }
                }
            };
            task.execute();

        }
    }


    /**
     * Without any connection a dialog is shown. With a connection but the download Wi-Fi-only
     * setting on and no Wi-Fi, a different dialog is shown. Otherwise all lessons are queued.
     */
    private void downloadAllVideosIfPossible() {
        // Download management

        if (!NetworkUtils.isConnected(mContext)) {
            DialogUtils.showInternetConnectionDownloadDialog(mContext);
        } else {
            boolean isOnlyWifiDownload = UserDefaults.getQualityDownloadWifi();
            if (isOnlyWifiDownload) {

                boolean isWifiEnable = NetworkUtils.isWifiConnected(mContext);
                if (isWifiEnable) {
                    startDownloadAllLessonsForCourse();
                } else {
                    DialogUtils.showInternetDownloadDialog(mContext);
                }
            } else {
                startDownloadAllLessonsForCourse();
            }
        }
    }

    /**
     * Chapters and then lessons are sorted by "order", so lessons are queued in course order. Only
     * lessons that have no DownloadedVideo yet are queued, each with lesson ordering set (true).
     * An analytics event is logged once for the course.
     */
    private void startDownloadAllLessonsForCourse() {
        // Firebase analytics
        Bundle bundle = new Bundle();
        bundle.putString("item_name", mCourse.getTitle());
        ApplicationAnalytics.mFirebaseAnalytics.logEvent("download", bundle);

        if (mCourse != null) {
            if (mCourse.getChapters() != null) {
                for (Chapter chapter : mCourse.getChapters().sort("order")) {
                    if (chapter.getLessons() != null) {
                        for (Lesson lesson : chapter.getLessons().sort("order")) {
                            if (lesson.getDownloadedVideo() == null) {
                                downloadLesson(lesson, true);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == INVISIBLE) {
            // Stop listen to all download process
            stopListeningToCourseDownloadVideos();
        } else if (visibility == VISIBLE) {
            // Listen again to download process
            listenToCourseDownloadVideos();
        }
    }

    /**
     * Asks the adapter to redraw the row tied to this video's download state; a no-op before the
     * adapter exists.
     */
    private void updateRowForDownloadedVideo(DownloadedVideo video) {
        if (mAdapter != null) {
            mAdapter.updateDownloadVideoState(video);
        }
    }

    /**
     * Forwards a progress event to the adapter; does nothing when the event is null or the adapter
     * is not built yet.
     */
    public void updateProgressForDownloadProgress(DownloadProgress downloadProgress) {
        if (mAdapter != null && downloadProgress != null) {
            mAdapter.updateDownloadProgress(downloadProgress);
        }
    }

    /**
     * Redraws the single row at this index, which callers take from a lesson's display order.
     */
    private void updateRowAtIndex(int rowIndex) {
        if (mAdapter != null) {
            mAdapter.reloadViewAtIndex(rowIndex);
        }
    }


    /**
     * An analytics event is logged on every call, even when nothing new is queued. A lesson with
     * no video starts a download through lesson.download, which needs the view's context to be an
     * Activity. When its DownloadedVideo is created, the view starts listening to it. A FAILED
     * video triggers the queue's retry of failed downloads, and any other existing state does
     * nothing.
     */
    private void downloadLesson(Lesson lesson, boolean lessonOrder) {

        Bundle bundle = new Bundle();
        bundle.putString("item_name", lesson.getTitle());
        ApplicationAnalytics.mFirebaseAnalytics.logEvent("download", bundle);

        DownloadedVideo video = lesson.getDownloadedVideo();
        if (video == null) {
            lesson.download((Activity) mContext, lessonOrder, new DownloadedVideoListener() {
                @Override
                public void onDownloadedVideoCreated(DownloadedVideo downloadedVideo) {
                    if (downloadedVideo != null) {
                        Log.d("ChaptersView", "download video created display order " + downloadedVideo.getLessonDisplayOrder());
                        listenToDownloadVideo(downloadedVideo);
                    }
                }
            });
        } else {
            if (video.getState() == DownloadedVideo.State.FAILED) {
                VideoDownloadQueue.shared().retryFailedDownload(Realm.getDefaultInstance());
            }
        }
        Log.d("VideoDownloadQueue", "Should download lesson : " + lesson.getTitle());
    }

    /**
     * Hides the progress bar without showing the chapter rows; updateChapters is what makes the
     * rows visible.
     */
    public void stopLoader() {
        progressBarChapter.setVisibility(GONE);
    }


    /**
     * The lesson's display order is used directly as the adapter row index for the current lesson,
     * and then every row is redrawn.
     */
    public void markLessonAsCurrent(Lesson lesson) {
        if (lesson != null && mAdapter != null) {
            mAdapter.setCurrentLessonIndex(lesson.getDisplayOrder());
            mAdapter.reloadViews();
        }
    }

    /**
     * Drops the failed video's map entry without detaching its Realm listener. If that leaves the
     * map empty, onCancelAllDownloading is reported so that callers see no download in progress.
     * The rows are redrawn even when failedID is null.
     */
    public void manageFailedDownload(String failedID) {
        if (failedID != null) {
            final Realm realm = Realm.getDefaultInstance();
            DownloadedVideo video = realm.where(DownloadedVideo.class).equalTo("identifier", failedID).findFirst();

            if (downloadListeners.containsKey(failedID)) {
                downloadListeners.remove(failedID);
                if (downloadListeners.isEmpty()) {
                    if (mListener != null) {
                        mListener.onCancelAllDownloading();
                    }
                }
            }
        }

        if (mAdapter != null) {
            mAdapter.reloadViews();
        }
    }

    /**
     * Callbacks to the hosting screen for lesson selection and for download state changes: one
     * download running, one finished, one or all removed, or all stopped.
     */
    public interface ChaptersViewListener {
        void onClickLesson(Lesson lesson);

        void onCancelAllDownloading();

        void onLessonDownloaded(Lesson lesson);

        void onLessonRemoved(Lesson lesson);

        void onAllLessonRemoved();

        void onDownloading();
    }

    /**
     * Redraws every row. Unlike the other public methods it does not check the adapter, so it must
     * come after updateWithCourse has built it.
     */
    public void reloadViews() {
        mAdapter.reloadViews();
    }

}
