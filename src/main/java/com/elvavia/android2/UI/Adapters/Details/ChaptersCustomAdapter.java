/*
 * Builds the chapter list by hand inside a LinearLayout, with one row per ChapterDisplay entry: a
 * ChapterTitleView for title entries and a ChapterLessonView for entries that carry a lesson. Each
 * created row is kept in a map keyed by its position in the list. Binding creates the rows, then
 * reloadViews and reloadViewAtIndex write chapter numbers, lesson titles, durations, the
 * current-lesson highlight, the seen or lock icon and the download button state into them. Clicks
 * on a row or its download button go to the listener. The two download update methods find rows by
 * display order in the same map, so a display order must equal the entry's list index to reach its
 * row.
 */
package com.elvavia.android2.UI.Adapters.Details;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.elvavia.android2.Business.Events.DownloadProgress;
import com.elvavia.android2.Business.Managers.UserManager;
import com.elvavia.android2.Model.Absctractions.ChapterDisplay;
import com.elvavia.android2.Model.Chapter;
import com.elvavia.android2.Model.DownloadedVideo;
import com.elvavia.android2.Model.Lesson;
import com.elvavia.android2.R;
import com.elvavia.android2.UI.Views.Details.ChapterLessonView;
import com.elvavia.android2.UI.Views.Details.ChapterTitleView;
import com.elvavia.android2.Utils.StringUtils;
import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class ChaptersCustomAdapter {

    private Context mContext;

    private LinearLayout mLinearLayout;

    private ArrayList<ChapterDisplay> mChapterDisplays;

    /**
     * Keys are indexes into mChapterDisplays, not child positions in the layout. An entry that is
     * neither a title nor a lesson gets no row and no key, so later rows keep their list index as
     * key even when the layout has fewer children.
     */
    private HashMap<Integer, View> views;

    private ChaptersCustomAdapterListener mListener;

    /**
     * A value of -1 means no lesson is highlighted. It is compared with list indexes, not lesson
     * numbers, and setting it does not redraw anything until reloadViews or reloadViewAtIndex
     * runs.
     */
    private int currentLessonIndex = -1;

    public ChaptersCustomAdapterListener getListener() {
        return mListener;
    }

    public void setListener(ChaptersCustomAdapterListener listener) {
        this.mListener = listener;
    }

    public interface ChaptersCustomAdapterListener {
        void onClickDownload(String id);
        void onClickRemove(DownloadedVideo video);
        void onClickLesson(Lesson lesson);
        void onClickCancel(DownloadedVideo downloadedVideo);
    }

    /**
     * The field is assigned before bindViewsIfNeeded reads its old size. With the same list passed
     * in, the sizes match, so rows are built only because the map is still empty and the list is
     * not.
     */
    public ChaptersCustomAdapter(Context context, LinearLayout linearLayout, ArrayList<ChapterDisplay> chapterDisplays) {
        this.mContext = context;
        this.mLinearLayout = linearLayout;
        this.mChapterDisplays = chapterDisplays;
        views = new HashMap<>();
        bindViewsIfNeeded(chapterDisplays);
    }

    public void setCurrentLessonIndex(int currentLessonIndex) {
        this.currentLessonIndex = currentLessonIndex;
    }

    /**
     * Rows are rebuilt only when none exist yet for a non-empty list, or when the entry count
     * changed. A new list of the same size keeps the existing rows untouched, so the caller must
     * call reloadViews to show its contents.
     */
    public void bindViewsIfNeeded(ArrayList<ChapterDisplay> chapterDisplays) {

        int oldSize = mChapterDisplays.size();

        mChapterDisplays = chapterDisplays;

        if ((views.size() == 0 && mChapterDisplays.size() > 0) || oldSize != mChapterDisplays.size()) {
            bindViews();
        }
    }

    private void bindViews() {

        if (mChapterDisplays != null) {

            // The map and the layout are cleared together so that no stale row stays on screen
            // under a rebuilt index.
            if (views.size() > 0) {
                views.clear();
                mLinearLayout.removeAllViews();
            }

            for (int index=0; index < mChapterDisplays.size(); index++) {
                ChapterDisplay chapterDisplay = mChapterDisplays.get(index);
                View viewToAdd = null;

                // The title flag is checked first, so a title entry gets a title row even if it
                // also carries a lesson.
                if (chapterDisplay.getIsTitle()) {
                    viewToAdd = new ChapterTitleView(mContext);
                } else {
                    if (chapterDisplay.getLesson() != null) {
                        viewToAdd = new ChapterLessonView(mContext);
                    }
                }

                if (viewToAdd != null) {
                    views.put(index, viewToAdd);
                    mLinearLayout.addView(viewToAdd);
                }
            }
            // Rows are only created empty above; this pass fills every one of them.
            reloadViews();
        }
    }

    public void reloadViews() {
        for (int index=0; index < mChapterDisplays.size(); index++) {
            reloadViewAtIndex(index);
        }
    }

    /**
     * Any exception from a bad index, a missing row or a row of the wrong type is caught and
     * logged at debug level. In that case the row keeps whatever it showed before.
     */
    public void reloadViewAtIndex(final int index) {
        try {
            final ChapterDisplay chapterDisplay = mChapterDisplays.get(index);

            if (chapterDisplay.getIsTitle()) {
                final Chapter chapter = chapterDisplay.getChapter();
                if (chapter != null) {
                    final int order = chapter.getOrder();
                    final String title = chapter.getTitle();


                    ChapterTitleView titleView = (ChapterTitleView) views.get(index);
                    // The chapter order and title are joined, so order 3 with title "Intro" shows
                    // "3. Intro".
                    titleView.chapterTitleTextView.setText(order + ". " + title);
                }

            } else {

                final Lesson lesson = chapterDisplay.getLesson();
                if (lesson != null) {

                    final ChapterLessonView lessonView = (ChapterLessonView) views.get(index);

                    lessonView.getTextViewTitle().setText(lesson.getTitle());
                    int duration = lesson.getDuration();
                    lessonView.getTextViewDuration().setText(StringUtils.formatDurationTime(duration));

                    // The bold style keeps the current font family. The else branch resets to
                    // normal Roboto because rows are reloaded in place, and a row that was the
                    // current lesson before would otherwise stay bold.
                    if (currentLessonIndex != -1 && index == currentLessonIndex) {
                        lessonView.getTextViewTitle().setTypeface(lessonView.getTextViewTitle().getTypeface(), Typeface.BOLD);
                    } else {
                        lessonView.getTextViewTitle().setTypeface(Typeface.create("Roboto", Typeface.NORMAL));
                    }

                    // Listeners are replaced on every reload and capture this lesson. The download
                    // record is read at click time, so the action follows its latest state:
                    // waiting or downloading cancels, failed starts a new download, downloaded
                    // removes it, no record starts a download, and any other state does nothing.
                    lessonView.getDownloadButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mListener != null) {
                                DownloadedVideo downloadedVideo = lesson.getDownloadedVideo();
                                if (downloadedVideo != null) {
                                    DownloadedVideo.State state = downloadedVideo.getState();
                                    switch (state) {
                                        case WAITING:
                                        case DOWNLOADING:
                                            mListener.onClickCancel(downloadedVideo);
                                            break;
                                        case FAILED:
                                            mListener.onClickDownload(lesson.getIdentifier());
                                            break;
                                        case DOWNLOADED:
                                            mListener.onClickRemove(downloadedVideo);
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    mListener.onClickDownload(lesson.getIdentifier());
                                }
                            }
                        }
                    });

                    lessonView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mListener != null) {
                                mListener.onClickLesson(lesson);
                            }
                        }
                    });

                    lessonView.setFocusable(true);
                    lessonView.setClickable(true);

                    // Resolves the theme's selectableItemBackground to a resource id, giving 0
                    // when the theme lacks it. The TypedArray is recycled right after the one
                    // read.
                    int[] attrs = { R.attr.selectableItemBackground };
                    TypedArray ta = mContext.obtainStyledAttributes(attrs);
                    int backgroundResource = ta.getResourceId(0, 0);
                    ta.recycle();

                    lessonView.setBackgroundResource(backgroundResource);

                    // Icon rules: a connected subscriber sees only the seen eye. A connected user
                    // without a subscription sees the eye before the lock. A disconnected user
                    // sees only the lock. INVISIBLE keeps the icon's space so titles stay aligned.
                    if (UserManager.isUserConnected()) {
                        if (UserManager.hasSubscription()) {
                            if (lesson.isSeen()) {
                                lessonView.getImageViewEye().setVisibility(View.VISIBLE);
                                Picasso.with(mContext).load(R.drawable.icon_eye_enabled).into(lessonView.getImageViewEye());
                            } else {
                                lessonView.getImageViewEye().setVisibility(View.INVISIBLE);
                            }
                        } else {
                            if (lesson.isSeen()) {
                                lessonView.getImageViewEye().setVisibility(View.VISIBLE);
                                Picasso.with(mContext).load(R.drawable.icon_eye_enabled).into(lessonView.getImageViewEye());
                            } else if (chapterDisplay.getLesson().isLocked()) {
                                lessonView.getImageViewEye().setVisibility(View.VISIBLE);
                                Picasso.with(mContext).load(R.drawable.icon_lock).into(lessonView.getImageViewEye());
                            } else {
                                lessonView.getImageViewEye().setVisibility(View.INVISIBLE);
                            }
                        }
                    } else {
                        if (chapterDisplay.getLesson().isLocked()) {
                            lessonView.getImageViewEye().setVisibility(View.VISIBLE);
                            Picasso.with(mContext).load(R.drawable.icon_lock).into(lessonView.getImageViewEye());
                        } else {
                            lessonView.getImageViewEye().setVisibility(View.INVISIBLE);
                        }
                    }

                    // The record may be null for a lesson never downloaded; the button view gets
                    // it as is.
                    DownloadedVideo downloadedVideo = lesson.getDownloadedVideo();
                    lessonView.getDownloadButtonView().setupWithDownloadedVideo(downloadedVideo);
                }

            }
        } catch (Exception e) {
            Log.d("ChaptersCystomAdapter", e.getLocalizedMessage());
        }
    }

    /**
     * The row is found by the progress event's display order. If that key holds a title row, the
     * cast throws, and the exception is caught and logged so the progress update is dropped.
     */
    public void updateDownloadProgress(DownloadProgress downloadProgress) {
        try {
            if (views.containsKey(downloadProgress.getDisplayOrder())) {
                ChapterLessonView lessonView = (ChapterLessonView) views.get(downloadProgress.getDisplayOrder());
                lessonView.getDownloadButtonView().setupWithDownloadedProgress(downloadProgress);
            }
        } catch (Exception e) {
            Log.d("ChaptersCustomAdapter", e.getLocalizedMessage());
        }
    }

    /**
     * An instanceof check is used here instead of a catch. A non-lesson row under this display
     * order is reported to Crashlytics and left unchanged.
     */
    public void updateDownloadVideoState(DownloadedVideo video) {
        if (views.containsKey(video.getLessonDisplayOrder())) {
            Object object = views.get(video.getLessonDisplayOrder());
            if (object instanceof ChapterLessonView) {
                ChapterLessonView lessonView = (ChapterLessonView) object;
                lessonView.getDownloadButtonView().setupWithDownloadedVideo(video);
            } else {
                Crashlytics.logException(new Exception("[ChaptersCustomAdapter] ClassCast Exception avoided on video " + video.getLessonId()));
            }
        }
    }

}
