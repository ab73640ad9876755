/*
 * Persists one lesson video download in Realm and offers static helpers to create, find, detach,
 * delete and update these records. create builds a WAITING record from a Lesson's URL at the
 * user's download quality. updateProgressForVideo stores progress, while notifyProgressForVideoID
 * posts a DownloadProgress event that carries the lesson's display order. Deletion removes the
 * record together with its folder and then posts DownloadEvents over EventBus. The write helpers
 * join a caller's open transaction or run their own.
 */
package com.elvavia.android2.Model;

import android.util.Log;

import com.elvavia.android2.Business.Events.DownloadEvent;
import com.elvavia.android2.Business.Events.DownloadProgress;
import com.elvavia.android2.Business.Managers.LessonManager;
import com.elvavia.android2.Business.Managers.UserManager;
import com.elvavia.android2.Utils.RandomUtils;
import com.elvavia.android2.Utils.UserDefaults;
import com.elvavia.android2.Utils.Video.VideoDownloadQueue;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

/**
 * Realm-persisted record of one lesson video download. Its identifier is also the name of its
 * folder under VideoDownloadQueue.elvaviaFolderPath, which deleteVideosWithIds removes along with
 * the record.
 */
public class DownloadedVideo extends RealmObject {
    @PrimaryKey
    private String identifier;

    private int numberOfTries;
    private RealmList<VideoChunk> chunks;
    private String downloadUrl;
    private int fileSize;
    private String courseId;
    private String lessonId;
    private String userId;
    /**
     * Has no setter; updateProgressForVideo writes it directly inside its own transaction.
     */
    private int downloadProgress;

    /**
     * Holds the State's raw string; getState maps it back through State.create and so returns null
     * when the stored text matches no constant, for example before setState has been called.
     */
    private String _state;
    public State getState() {
        return State.create(_state);
    }
    public void setState(State state) {
        _state = state.rawValue();
    }

    /**
     * Holds the quality as its raw int for Realm; the getter and setter convert through
     * LessonManager.Quality.
     */
    private int _quality;
    public LessonManager.Quality getQuality() {
        return LessonManager.Quality.create(_quality);
    }
    public void setQuality(LessonManager.Quality quality) {
        _quality = quality.rawValue();
    }



    //Getter and Setter
    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getLessonId() {
        return lessonId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getNumberOfTries() {
        return numberOfTries;
    }

    public void setNumberOfTries(int numberOfTries) {
        this.numberOfTries = numberOfTries;
    }

    public RealmList<VideoChunk> getChunks() {
        return chunks;
    }

    public void setChunks(RealmList<VideoChunk> chunks) {
        this.chunks = chunks;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    /**
     * Must run inside a write transaction on realm because it calls createObject. It returns null
     * when no Lesson has lessonID, so callers must check for that, and it leaves userId unset when
     * no user is logged in.
     */
    public static DownloadedVideo create(Realm realm,String lessonID,String courseId) {
        DownloadedVideo video = null;
        video = realm.createObject(DownloadedVideo.class,RandomUtils.randomString(32));
        video.setState(State.WAITING);
        Lesson lesson = realm.where(Lesson.class).equalTo("identifier",lessonID).findFirst();
        if (lesson != null) {
            // The URL and the stored quality both come from UserDefaults.getQualityDownload, so
            // the record remembers which quality its URL was chosen for.
            video.setDownloadUrl(lesson.getURLForQuality(UserDefaults.getQualityDownload()));
            video.setLessonId(lesson.getIdentifier());
            video.setCourseId(courseId);
            video.setQuality(UserDefaults.getQualityDownload());
            User user = UserManager.currentUser();
            if (user != null) {
                video.setUserId(user.getIdentifier());
            }
        } else {
            // The object already exists by this point, so it is removed to avoid leaving a record
            // with no URL or lesson.
            video.deleteFromRealm();
            video = null;
        }

        return video;
    }

    /**
     * Passes a null realm, so deleteVideosWithIds uses the default instance and posts its events
     * whenever no transaction is already open there.
     */
    public static void deleteVideo(DownloadedVideo downloadedVideo) {
        if (downloadedVideo != null && downloadedVideo.getIdentifier() != null) {
            deleteVideosWithIds(new String[] {downloadedVideo.getIdentifier()}, null);
        }
    }

    /**
     * Clears lessonId but keeps the record and its files; afterwards getLesson returns null and
     * getLessonDisplayOrder returns -1. The CANCEL event is posted even when the caller owns the
     * transaction.
     */
    public static void detachVideosFromLessonsWithIds(String[] ids, Realm realm) {
        if (realm == null) {
            realm = Realm.getDefaultInstance();
        }

        // Commits only a transaction it began itself, so a caller's open transaction is left for
        // the caller to commit.
        boolean isInTransaction = realm.isInTransaction();
        if (!isInTransaction) {
            realm.beginTransaction();
        }
        // Ids without a matching record are skipped.
        for (String videoID :ids) {
            DownloadedVideo video = realm.where(DownloadedVideo.class).equalTo("identifier", videoID).findFirst();
            if (video != null && video.isValid()) {
                video.setLessonId(null);
            }

        }
        if (!isInTransaction) {
            realm.commitTransaction();
        }
        EventBus.getDefault().post(new DownloadEvent(DownloadEvent.DownloadStateEvent.CANCEL)); //post event

    }

    /**
     * For each id, removes the folder and then the record. A failed folder deletion is only
     * printed and the record is still deleted. Both events are posted only when this method
     * committed its own transaction, so nothing is posted when it runs inside a caller's
     * transaction.
     */
    public static void deleteVideosWithIds(String[] ids,Realm realm) {
        if (realm == null) {
            realm = Realm.getDefaultInstance();
        }

        boolean isInTransaction = realm.isInTransaction();
        if (!isInTransaction) {
            realm.beginTransaction();
        }
        for (String videoID :ids) {
            Log.d("VIDEOBUG","Delete video with ID " + videoID);

            //deleteFolder
            String folderPath = VideoDownloadQueue.elvaviaFolderPath + File.separator + videoID;
            File file = new File(folderPath);
            if (file.exists()) {
                try {
                    // Stops at the first file that cannot be deleted, so the rest of that folder
                    // may remain.
                    delete(file);
                }catch (IOException e) {
                    e.printStackTrace();
                }
            }

            DownloadedVideo video = realm.where(DownloadedVideo.class).equalTo("identifier", videoID).findFirst();
            if (video != null && video.isValid()) {
                video.deleteFromRealm();
            }

        }
        if (!isInTransaction) {
            realm.commitTransaction();
            EventBus.getDefault().post(new DownloadEvent()); //post event
            EventBus.getDefault().post(new DownloadEvent(DownloadEvent.DownloadStateEvent.CANCEL)); //post event
        }

    }

    /**
     * Deletes depth-first, children before the directory itself, because File.delete fails on a
     * non-empty directory. The null check covers listFiles returning null when a directory cannot
     * be read.
     */
    public static void delete(File file)
            throws IOException{

        if (file.isDirectory())
            if(file.listFiles() != null) {
                for (File c : file.listFiles())
                    delete(c);
            }

        // Also throws for a path that does not exist, which is why deleteVideosWithIds checks
        // exists first.
        if (!file.delete())
            throw new FileNotFoundException("Failed to delete file: " + file);
    }

    /**
     * Only stores the value; notifyProgressForVideoID posts the matching event separately. An
     * unknown id commits an empty transaction.
     */
    public static void updateProgressForVideo(String videoID,int progress) {
        Realm realm = Realm.getDefaultInstance();
        boolean isInTransaction = realm.isInTransaction();
        realm.beginTransaction();
        DownloadedVideo video = realm.where(DownloadedVideo.class).equalTo("identifier",videoID).findFirst();
        if (video != null && video.isValid()) {
            video.downloadProgress = progress;
        }
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Posts the progress it is given, not the stored downloadProgress. Nothing is posted when no
     * record has videoID.
     */
    public static void notifyProgressForVideoID(String videoID,int progress) {
        Realm realm = Realm.getDefaultInstance();
        DownloadedVideo video = realm.where(DownloadedVideo.class).equalTo("identifier",videoID).findFirst();
        if (video != null && video.isValid()) {
            String courseId = video.getCourseId();
            String lessonId = video.getLessonId();
            // Is -1 when the record has been detached or its lesson cannot be found.
            int lessonOrder  = video.getLessonDisplayOrder();
            DownloadProgress downloadProgress = new DownloadProgress(courseId,lessonId,progress,lessonOrder);
            EventBus.getDefault().post(downloadProgress);
        }
        realm.close();
    }

    /**
     * Returns null when no record matches; otherwise the result is a live object of the default
     * Realm instance obtained here.
     */
    public static DownloadedVideo findVideoWithID(String videoID) {
        Realm realm = Realm.getDefaultInstance();
        DownloadedVideo video = realm.where(DownloadedVideo.class).equalTo("identifier",videoID).findFirst();
        return video;
    }

    /**
     * Returns null for a detached record and otherwise delegates to LessonManager.findLessonByID.
     */
    public Lesson getLesson() {
        if (this.getLessonId() != null) { 
            Lesson lesson = LessonManager.findLessonByID(this.getLessonId());
            return lesson;
        }
        else {
            return null;
        }
    }
    
    public int getLessonDisplayOrder(){
    	int displayOrder = -1;
    	Lesson lesson = this.getLesson();
    	if(lesson != null) {
    		displayOrder = lesson.getDisplayOrder();
    	}
        return displayOrder;
    }

    /**
     * Returns live, auto-updating RealmResults from the default Realm; the method below also
     * narrows the results by courseId.
     */
    public static RealmResults<DownloadedVideo> getAllDownloadedVideoWithUserId(String userId) {
        Realm realm = Realm.getDefaultInstance();
        return realm.where(DownloadedVideo.class).equalTo("userId",userId).findAll();
    }

    public static RealmResults<DownloadedVideo> getAllDownloadedVideoWithUserIdAndCourseId(String userId, String courseId) {
        Realm realm = Realm.getDefaultInstance();
        return realm.where(DownloadedVideo.class).equalTo("userId",userId).equalTo("courseId",courseId).findAll();
    }

    /**
     * The raw strings are what _state stores, so renaming one would stop existing records from
     * mapping back.
     */
    static public enum State {
        WAITING("waiting"),
        DOWNLOADING("downloading"),
        DOWNLOADED("downloaded"),
        FAILED("failed");


        private final String text;

        private State(final String text) {
            this.text = text;
        }

        public String rawValue() {
            return text;
        }
        /**
         * Searches linearly and matches case-sensitively, returning null for unknown or null
         * input: create("downloaded") gives DOWNLOADED, while create("Downloaded") gives null.
         */
        public static State create(String rawValue) {
            State found = null;


            for(State state: State.values()) {
                if (state.rawValue().equals(rawValue)) {
                    found = state;
                    break;
                }
            }


            return found;
        }

    }


}
