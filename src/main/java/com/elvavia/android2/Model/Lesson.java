/*
 * Stores one lesson of a chapter as a Realm record: its title, sort order, watch state, duration
 * and three video URLs by quality. findFirstOrCreate finds or creates the record by primary key.
 * It must run inside a write transaction, because Realm only creates objects there. The position
 * helpers walk from the lesson to its chapter, then its course, then the course's chapters sorted
 * by "order"; isLocked builds on getIndexPathCourse. getDownloadedVideo and download link the
 * lesson to a DownloadedVideo for the current user. When none exists, download creates one
 * asynchronously and hands it to the shared VideoDownloadQueue.
 */
package com.elvavia.android2.Model;

import android.app.Activity;

import com.elvavia.android2.Business.Listeners.DownloadedVideoListener;
import com.elvavia.android2.Business.Managers.LessonManager;
import com.elvavia.android2.Business.Managers.UserManager;
import com.elvavia.android2.Model.Absctractions.IndexPath;
import com.elvavia.android2.Utils.Video.VideoDownloadQueue;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

public class Lesson extends RealmObject {
    /**
     * The primary key; findFirstOrCreate passes it to createObject as the key value of a new
     * record.
     */
    @PrimaryKey
    private String      identifier;
    private String      title;
    private int         order;
    private boolean     seen;
    private int         progression;
    private int         duration;
    private String      urlVideoSD;
    private String      urlVideoMD;
    private String      urlVideoHD;

    private Chapter    chapter;

    public String      getIdentifier() { return identifier; }

    public void        setIdentifier(String identifier) { this.identifier = identifier; }

    public String      getTitle() { return title; }

    public void        setTitle(String title) { this.title = title; }

    public int         getOrder() {return order; }

    public void        setOrder(int order) { this.order = order; }

    public boolean        isSeen() { return seen; }

    public void           setSeen(boolean seen) { this.seen = seen; }

    public int            getProgression() { return progression; }

    public void           setProgression(int progression) { this.progression = progression; }

    public int            getDuration() { return duration; }

    public void           setDuration(int duration) { this.duration = duration; }

    public String         getUrlVideoSD() { return urlVideoSD; }

    public void           setUrlVideoSD(String urlVideoSD) { this.urlVideoSD = urlVideoSD; }

    public String         getUrlVideoMD() { return urlVideoMD; }

    public void           setUrlVideoMD(String urlVideoMD) { this.urlVideoMD = urlVideoMD; }

    public String         getUrlVideoHD() { return urlVideoHD; }

    public void           setUrlVideoHD(String urlVideoHD) { this.urlVideoHD = urlVideoHD; }

    /**
     * Queries by primary key and creates a record only on a miss, so repeated calls with one
     * identifier return the same row.
     */
    public static Lesson findFirstOrCreate(Realm realm, String identifier) {
        Lesson lesson = realm.where(Lesson.class).equalTo("identifier", identifier).findFirst();
        if (lesson == null) {
            lesson = realm.createObject(Lesson.class, identifier);
        }
        return lesson;
    }

    public Chapter        getChapter() { return chapter; }

    public void           setChapter(Chapter chapter) { this.chapter = chapter; }

    /**
     * NORMAL maps to SD, HIGH to MD and EXCELLENT to HD; any other constant returns null, and a
     * null quality throws from the switch.
     */
    public String         getURLForQuality(LessonManager.Quality quality) {
        String url = null;
        switch (quality) {
            case NORMAL:
                url = getUrlVideoSD();
                break;
            case HIGH:
                url = getUrlVideoMD();
                break;
            case EXCELLENT:
                url = getUrlVideoHD();
                break;
        }
        return url;
    }

    /**
     * Get the lesson DownloadedVideo for current user if exists
     * @return downloadedVideo
     */
    public DownloadedVideo getDownloadedVideo() {
        DownloadedVideo downloadedVideo = null;
        Chapter chapter = getChapter();
        if (chapter != null) {
            Course course = chapter.getCourse();
            // Local copies are looked up only when the course is reachable and the user has an
            // annual subscription or bought the course; otherwise the result stays null.
            if (course != null && (UserManager.hasAnnualSubscription() || course.isPurchased())) {
                User user = UserManager.currentUser();
                if (user != null) {
                    Realm realm = Realm.getDefaultInstance();
                    // Matches on both lessonId and userId, so each user has their own download
                    // record per lesson.
                    downloadedVideo = realm.where(DownloadedVideo.class)
                            .equalTo("lessonId", getIdentifier())
                            .equalTo("userId", user.getIdentifier())
                            .findFirst();
                }
            }
        }
        return downloadedVideo;
    }

    /**
     * If a record already exists, the listener gets it at once and nothing is queued; if the
     * chapter, course or user is missing, the listener is never called.
     */
    public void download(final Activity activity, final boolean isLessonOrder, final DownloadedVideoListener downloadedVideoListener) {
        DownloadedVideo downloadedVideo = getDownloadedVideo();
        if (downloadedVideo != null) {
            downloadedVideoListener.onDownloadedVideoCreated(downloadedVideo);
        } else {
            Chapter chapter = getChapter();
            if (chapter != null) {
                Course course = chapter.getCourse();
                if (course != null) {
                    User user = UserManager.currentUser();
                    if (user != null) {
                        Realm realm = Realm.getDefaultInstance();
                        // The identifiers are copied into plain strings because the transaction
                        // runs on a background thread, where this thread-confined managed object
                        // cannot be used.
                        final String currentLessonID = getIdentifier();
                        final String courseID = course.getIdentifier();
                        realm.executeTransactionAsync(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                DownloadedVideo.create(realm, currentLessonID, courseID);
                            }
                        }, new Realm.Transaction.OnSuccess() {
                            @Override
                            public void onSuccess() {
                                // Realm runs this callback back on the calling thread after the
                                // commit. It queries again through getDownloadedVideo, so the
                                // listener and the queue receive whatever that returns, including
                                // null when its subscription or purchase check fails.
                                downloadedVideoListener.onDownloadedVideoCreated(getDownloadedVideo());
                                VideoDownloadQueue.shared().enqueue(activity, getDownloadedVideo(), isLessonOrder);
                                // Resumes the queue after enqueuing so the new item is picked up
                                // even if the queue was paused.
                                VideoDownloadQueue.shared().resume();
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Returns the position of the lesson that follows this one, not this one's own position.
     * Example: in chapter index 1 with 3 lessons, this at index 2 gives (0, 2), the first lesson
     * of the next chapter; at index 0 it gives (1, 1). Returns null if a link is missing or either
     * index is not found.
     */
    public IndexPath getIndexPathCourse() {
        IndexPath indexPath = null;
        if (getChapter() != null && getChapter().getCourse() != null && getChapter().getCourse().getChapters() != null) {
            RealmList<Chapter> chapters = getChapter().getCourse().getChapters();
            Chapter chapter = getChapter();
            if (chapter != null) {
                int indexChapter = chapters.sort("order").indexOf(chapter);
                if (indexChapter != -1) {
                    int indexLesson = chapter.getLessons().sort("order").indexOf(this);
                    if (indexLesson != -1) {
                        // The last lesson of a chapter rolls over to row 0 of the next chapter,
                        // even if the course has no further chapter.
                        if (indexLesson >= chapter.getLessons().size() - 1) {
                            indexPath = new IndexPath(0, indexChapter + 1);
                        } else {
                            indexPath = new IndexPath(indexLesson + 1, indexChapter);
                        }
                    }
                }
            }
        }
        return indexPath;
    }

    /**
     * Counts, in "order" sequence, every lesson up to and including this one, plus one slot per
     * finished chapter. Example: chapters of 2 and 3 lessons, this being the second of the second
     * chapter: 1, 2, then +1 gives 3, then 4, 5, so it returns 5. Returns 0 without a chapter, and
     * the lesson total plus the chapter count if not found.
     */
    public int getDisplayOrder() {
        int i = 0;
        boolean found = false;
        if (getChapter() != null && getChapter().getCourse() != null && getChapter().getCourse().getChapters() != null) {
            RealmResults<Chapter> chapters = getChapter().getCourse().getChapters().sort("order");

            for(Chapter c : chapters) {
                RealmResults<Lesson> lessons = c.getLessons().sort("order");
                for(Lesson l : lessons) {
                    i++;
                    // Identifiers are compared ignoring case.
                    if (l.getIdentifier().equalsIgnoreCase(getIdentifier())) {
                        found = true;
                        break;
                    }
                }
                if (found)
                    break;
                i++;
            }
        }

        return i;
    }

    /**
     * Starts as locked, so a lesson with no chapter or course counts as locked; a course that is
     * not locked unlocks all its lessons.
     */
    public boolean isLocked() {
        boolean isLocked = true;
        IndexPath indexPath = getIndexPathCourse();
        if (getChapter() != null && getChapter().getCourse() != null) {
            Course course = getChapter().getCourse();
            if (course.isLocked()) {
                int globalIndex = 0;
                // Sums the lesson counts of earlier chapters, in unsorted list order, plus row + 1
                // of the index path from getIndexPathCourse. Example: path (row 1, section 1) with
                // 3 lessons in chapter 0 gives 3 + 2 = 5.
                for (int i = 0; i <= indexPath.getSection(); i++) {
                    if (i == indexPath.getSection()) {
                        globalIndex += indexPath.getRow() + 1;
                    } else {
                        globalIndex += course.getChapters().get(i).getLessons().size();
                    }
                }
                // With globalIndex 5, 5 - 1 = 4 is not above 4, so a connected user sees the
                // lesson unlocked, while a disconnected user (4 > 2) sees it locked.
                if (UserManager.isUserConnected()) {
                    if (globalIndex - 1 > 4) {
                        isLocked = true;
                    } else {
                        isLocked = false;
                    }
                } else {
                    if (globalIndex - 1 > 2) {
                        isLocked = true;
                    } else {
                        isLocked = false;
                    }
                }
            } else {
                isLocked = false;
            }
        }
        return isLocked;
    }
}
