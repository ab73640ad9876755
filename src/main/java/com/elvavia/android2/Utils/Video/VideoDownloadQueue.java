package com.elvavia.android2.Utils.Video;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.elvavia.android2.Business.Events.DownloadEvent;
import com.elvavia.android2.Model.Chapter;
import com.elvavia.android2.Model.Course;
import com.elvavia.android2.Model.DownloadedVideo;
import com.elvavia.android2.Model.Lesson;
import com.elvavia.android2.Utils.DownloadUtils;
import com.elvavia.android2.Utils.PermissionUtils;
import com.annimon.stream.Stream;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class VideoDownloadQueue {
    static String TAG = "VideoDownloadQueue";

    public static String elvaviaFolderPath;

     public interface VideoDownloadQueueListener {
         void onDownloadEndedForVideo(String videoId);

         void onDownloadUpdatedForVideo(String videoId, int percent);
     }

    static VideoDownloadQueue sharedInstance = null;

    /**
      * Listener that can be implemented by external object
     */
    protected VideoDownloadQueueListener mListener;
    static int concurrentDownloads = 1;
    Context context;

    ArrayList<VideoDownloadTask> tasks = new ArrayList<>();
    ArrayList<VideoDownloadTask> runningTasks = new ArrayList<>();

    /**
     * True if the app is allowed to write downloaded videos
     */
    boolean canWrite = false;

    /**
     * True if downloads are suspended
     */
    boolean isSuspended = false;


    public static void initialize(Context context){
         sharedInstance = new VideoDownloadQueue(context);
    }

    public static VideoDownloadQueue shared(){
        if (sharedInstance != null){
            return sharedInstance;
        }
        Log.d(TAG,"Video Download Queue not initialized");
        return null;
    }

    /**
     * Set a VideoDownloadQueueListener
     * @param listener implementation of VideoDownloadQueueListener
     */
    public static void setListener(VideoDownloadQueueListener listener) {
        shared().mListener = listener;
    }

     public VideoDownloadQueue(Context context) {
        super();
        this.context = context;

        String pack = context.getPackageName();
        elvaviaFolderPath = context.getApplicationContext().getExternalFilesDir(null) + File.separator + pack;

        Realm realm = Realm.getDefaultInstance();
        resetWaitingAndDownloadingVideos(realm);
        retryFailedDownload(realm);
    }

    public static void restartQueueIfNeeded(Context context) {
        if ((PermissionUtils.canAddMedias(context)) && (DownloadUtils.canUserDownload(context))) {
            shared().canWrite = true;
            Realm realm = Realm.getDefaultInstance();
            shared().retryFailedDownload(realm);
        }
    }

    public void resetWaitingAndDownloadingVideos(Realm r) {
        RealmResults<DownloadedVideo> videos = r.where(DownloadedVideo.class)
                .equalTo("_state", DownloadedVideo.State.DOWNLOADING.rawValue())
                .or()
                .equalTo("_state", DownloadedVideo.State.WAITING.rawValue())
                .findAll();
        r.executeTransaction((realm) -> {
            for (DownloadedVideo video : videos) {
                video.setState(DownloadedVideo.State.FAILED);
            }
        });
    }

    public static void retryFailedVideo(String videoID){
        Realm realm = Realm.getDefaultInstance();

        realm.beginTransaction();

        DownloadedVideo video = realm.where(DownloadedVideo.class).equalTo("identifier",videoID).findFirst();
        if(video!=null){
            video.setNumberOfTries(video.getNumberOfTries()+1);
            video.setState(DownloadedVideo.State.FAILED);
        }

        realm.commitTransaction();
        realm.close();

        shared().retryFailedDownload(Realm.getDefaultInstance());
    }

    public void retryFailedDownload(Realm r) {
        RealmResults<DownloadedVideo> videos = r.where(DownloadedVideo.class)
                .equalTo("_state", DownloadedVideo.State.FAILED.rawValue())
                .findAll();
        r.executeTransaction((realm) -> {
            for (DownloadedVideo video : videos) {
                if (video.getNumberOfTries() < 2) {
                    video.setState(DownloadedVideo.State.WAITING);
                    addDownloadTaskToTasks(context, video, true );
                } else {
                    video.deleteFromRealm();
                }
            }
        });
        checkForNewTask();
    }

    public void setWritePermission(boolean isGranted) {
        canWrite = isGranted;
        checkForNewTask();
    }

    /**
     * Add the given video to the queue and start download
     * @param activity Activity from where the call come from
     * @param video Video to download
     * @param lessonOrder true if download needs to follow lesson order.
     */
    public void enqueue(Activity activity, DownloadedVideo video, boolean lessonOrder) {
        if (PermissionUtils.canAddMedias(activity)) {
            canWrite = true;
        } else {
            PermissionUtils.askPermissionIfNeeded(activity);
        }
        addDownloadTaskToTasks(context, video,lessonOrder );

        checkForNewTask();
    }

    /**
     * Create a download task from the given download video and add it to the tasks queue
     * @param video downloaded video to create the task
     * @param lessonOrder true if download needs to follow lesson order.
     */
    private void addDownloadTaskToTasks(Context context, DownloadedVideo video, boolean lessonOrder ) {
        // A video already queued (such as one whose download suspend stopped) is not queued twice.
        if (video == null || !video.isValid() || Stream.of(tasks).anyMatch(task -> task.videoId.equals(video.getIdentifier()))) {
            return;
        }
        VideoDownloadTask downloadTask = new VideoDownloadTask(context, video.getIdentifier(), video.getDownloadUrl(),video.getCourseId(), currentMaxDownloadIndex()+1, video.getLessonDisplayOrder(),lessonOrder);

        ArrayList<VideoDownloadTask> copyTasks  = new ArrayList<>();
        copyTasks.addAll(tasks);
        copyTasks.add(downloadTask);

        logTasks();

        tasks.clear();
        tasks.addAll(Stream.of(copyTasks).sorted(new Comparator<VideoDownloadTask>() {
            @Override
            public int compare(VideoDownloadTask videoDownloadTask, VideoDownloadTask otherTask) {
                //same course , sort by lesson order
                if(videoDownloadTask.isLessonOrder && videoDownloadTask.courseId.equalsIgnoreCase(otherTask.courseId)){
                    return videoDownloadTask.lessonDisplayOrder -otherTask.lessonDisplayOrder ;
                }
                //or sort by index
                return videoDownloadTask.getDownloadIndex() - otherTask.getDownloadIndex();
            }
        }).toList());
        logTasks();
    }

    private void logTasks(){
        for (VideoDownloadTask videoDownloadTask: tasks) {
            Log.d("VideoDownloadQueue","task order "+videoDownloadTask.lessonDisplayOrder +" course ID"+videoDownloadTask.courseId);
        }
    }

    /**
     * Look at the tasks queue and return the max index present in the queue, return 1 if none is present
     */
    public int currentMaxDownloadIndex(){
        int maxIndex = 1;
        for (VideoDownloadTask task:
             tasks) {
            if(task.getDownloadIndex() > maxIndex){
                maxIndex = task.getDownloadIndex();
            }
        }
        return maxIndex;
    }

    /**
     * Remove all task not downloaded for the given course
     */
    public void cancelTasksForCourse(Course course){
            ArrayList<DownloadedVideo> currentVideos = new ArrayList<>();
            for (Chapter c : course.getChapters()) {
                for (Lesson l : c.getLessons()) {
                    if (l.getDownloadedVideo() != null && l.getDownloadedVideo().getState() != DownloadedVideo.State.DOWNLOADED) {
                        currentVideos.add(l.getDownloadedVideo());
                    }
                }
            }
            cancelVideos(currentVideos);
    }

    /**
     * Cancel the running tasks and suspend download. A cancelled task cannot run again, so a new
     * task takes its place in the queue; the cancelled one stays in runningTasks until it has ended
     * (finishTask), so that the new one starts only then.
     */
    public void suspend() {
        Stream.of(runningTasks).filter(task -> !task.isCancelled()).forEach(task-> {
            task.cancel(true);
            tasks.set(tasks.indexOf(task), new VideoDownloadTask(context, task.videoId, task.downloadUrl, task.courseId, task.downloadIndex, task.lessonDisplayOrder, task.isLessonOrder));
        });
        isSuspended = true;
    }

    /**
     * Resume download, when canWrite is true
     */
    public void resume() {
        isSuspended = false;
        checkForNewTask();
    }

    /**
     * Remove all tasks from the queues
     */
    public void removeAll() {
        runningTasks.removeAll(runningTasks);
        tasks.removeAll(tasks);
    }

    /**
     * Cancel the downloadVideo associated to the VideoDownloadTask
     */
    public void cancelVideo(DownloadedVideo downloadedVideo) {
        cancelVideos(Arrays.asList(downloadedVideo));
    }

    /**
     * Cancel the videos associated to the VideoDownloadTask
     */
    public void cancelVideos(List<DownloadedVideo> videosToCancel) {
        List<String> videoIds = Stream.of(videosToCancel).map(v -> v.getIdentifier()).toList();
        ArrayList<VideoDownloadTask> toDelete = new ArrayList<>();
        ArrayList<VideoDownloadTask> runningTaskToDelete = new ArrayList<>();

        //Remove all task waiting for download
        for (int i = 0; i < tasks.size(); i++) {
            VideoDownloadTask task = tasks.get(i);
            if (videoIds.contains(task.videoId)) {
                if (runningTasks.contains(task)) {
                    Log.d("VIDEOBUG", "remove runningTasks for video ID " + task.videoId);
                    task.cancel(true);
                    runningTaskToDelete.add(task);
                } else {
                    Log.d("VIDEOBUG", "remove task for video ID " + task.videoId);
                    toDelete.add(task);
                    EventBus.getDefault().post(new DownloadEvent(DownloadEvent.DownloadStateEvent.CANCEL));
                }
            }
        }
        runningTasks.removeAll(runningTaskToDelete);
        tasks.removeAll(toDelete);

        if (videoIds.size() > 0) {
            String[] ids = new String[videoIds.size()];
            for (int j = 0; j < videoIds.size(); j++) {
                ids[j] = videoIds.get(j);
            }
            DownloadedVideo.detachVideosFromLessonsWithIds(ids, null);
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    DownloadedVideo.deleteVideosWithIds(ids, null);
                }
            });
        }
    }

    /**
     * Look at the current queue and current runningTasks and start a new one if needed
     */
    public void checkForNewTask() {
        for (int i = 0; !isSuspended && canWrite && runningTasks.size() < concurrentDownloads && i < tasks.size(); i++) {
            if (tasks.get(i).getStatus() == AsyncTask.Status.PENDING) {
                startTask(tasks.get(i));
                break;
            }
        }
    }

    /**
     * Start the given VideoDownloadTask and add it to the runningTasks
     */
    public void startTask(VideoDownloadTask task) {
        runningTasks.add(task);

        task.setDownloadListener(new VideoDownloadTask.VideoDownloadTaskListener() {
            @Override
            public void didFinishDownloadingVideo(String videoId) {
                Log.d(TAG, "[" + videoId + "] End download/encryption");
                finishTask(task);

                if (mListener != null) {
                    mListener.onDownloadEndedForVideo(videoId);
                }

                EventBus.getDefault().post(new DownloadEvent(DownloadEvent.DownloadStateEvent.ENDED));
            }

            @Override
            public void didUpdateProgress(String videoId, float progress) {
                Log.d(TAG, "[" + videoId + "] Progress : " + ((int) (progress * 100)) + "%");

                if (mListener != null) {
                    mListener.onDownloadUpdatedForVideo(videoId, (int) (progress * 100));
                }

                DownloadedVideo.notifyProgressForVideoID(videoId, (int) (progress * 100));
            }

            @Override
            public void didFailDownload(String videoId) {
                Log.d(TAG, "[" + videoId + "] Fail download/encryption");
                finishTask(task);
            }
        });

        Realm realm = Realm.getDefaultInstance();
        DownloadedVideo videoCopy = realm.where(DownloadedVideo.class).equalTo("identifier", task.videoId).findFirst();
        if(videoCopy==null)Log.d("Videobug", "videoCopy IS NULL");
        realm.close();

        task.start();

        EventBus.getDefault().post(new DownloadEvent(DownloadEvent.DownloadStateEvent.STARTED));
        Log.d(TAG, "[" + task.videoId + "] Start download/encryption");

    }

    /**
     * Called when a downloadTask is complete, remove the task from tasksList and start the next task (if any)
     */
    public void finishTask(VideoDownloadTask task) {
        runningTasks.remove(task);
        tasks.remove(task);
        checkForNewTask();
    }
}
