package com.elvavia.android2.Utils.Video;

import android.content.Context;
import android.os.AsyncTask;

import com.elvavia.android2.Business.Events.DownloadEvent;
import com.elvavia.android2.Business.Network.HTTPClient;
import com.elvavia.android2.Model.DownloadedVideo;
import com.elvavia.android2.Model.VideoChunk;
import com.elvavia.android2.Utils.Logger;

import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * Downloads one lesson video with a single streamed GET and stores it as encrypted chunk files of
 * CHUNK_SIZE plain bytes (the last one shorter) in VideoDownloadQueue.elvaviaFolderPath/videoId/.
 * Each file gets a VideoChunk row: offset and end (exclusive) in the plain video, data = file name.
 * A retry starts again from the first byte. Created and started only by VideoDownloadQueue.
 */
public class VideoDownloadTask extends AsyncTask<Void, Float, Boolean> {

    public interface VideoDownloadTaskListener {
        void didFinishDownloadingVideo(String videoId);

        /**
         * @param progress fraction from 0 to 1, sent after each stored chunk when the size is known
         */
        void didUpdateProgress(String videoId, float progress);

        /**
         * Also called after a cancel, so the queue can drop the task.
         */
        void didFailDownload(String videoId);
    }

    private static final int CHUNK_SIZE = 1024 * 1024;
    private static OkHttpClient client = new OkHttpClient();

    Context context;
    String videoId;
    String downloadUrl;
    String courseId;
    int downloadIndex;
    int lessonDisplayOrder;
    boolean isLessonOrder;

    private VideoDownloadTaskListener mListener;

    public VideoDownloadTask(Context context, String videoId, String downloadUrl, String courseId, int downloadIndex, int lessonDisplayOrder, boolean isLessonOrder) {
        this.context = context;
        this.videoId = videoId;
        this.downloadUrl = downloadUrl;
        this.courseId = courseId;
        this.downloadIndex = downloadIndex;
        this.lessonDisplayOrder = lessonDisplayOrder;
        this.isLessonOrder = isLessonOrder;
    }

    public int getDownloadIndex() {
        return downloadIndex;
    }

    public void setDownloadListener(VideoDownloadTaskListener listener) {
        mListener = listener;
    }

    /**
     * Runs on the thread pool, so a long download does not hold back the app's other AsyncTasks.
     */
    public void start() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Realm realm = Realm.getDefaultInstance();
        boolean success = false;
        try {
            success = download(realm);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A failed or cancelled download is marked FAILED so that the queue retries it later.
        if (!success) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            realm.beginTransaction();
            DownloadedVideo video = realm.where(DownloadedVideo.class).equalTo("identifier", videoId).findFirst();
            if (video != null && video.isValid()) {
                video.setState(DownloadedVideo.State.FAILED);
            }
            realm.commitTransaction();
        }
        realm.close();
        return success;
    }

    /**
     * Returns false when the video row is gone, the server answers an error or the task is
     * cancelled. IO and encryption errors are thrown.
     */
    private boolean download(Realm realm) throws Exception {
        DownloadedVideo video = DownloadedVideo.findVideoWithID(videoId);
        if (video == null) {
            return false;
        }

        File folder = new File(VideoDownloadQueue.elvaviaFolderPath + File.separator + videoId);
        folder.mkdirs();

        // Chunks of an earlier attempt are deleted; their files are overwritten below.
        realm.beginTransaction();
        video.getChunks().deleteAllFromRealm();
        video.setFileSize(0);
        video.setState(DownloadedVideo.State.DOWNLOADING);
        realm.commitTransaction();

        Request request = new Request.Builder().url(HTTPClient.resourceURL(downloadUrl)).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                Logger.log("[" + videoId + "] download answered " + response.code(), "download");
                return false;
            }
            long total = response.body().contentLength();
            InputStream input = response.body().byteStream();
            byte[] buffer = new byte[CHUNK_SIZE];
            long offset = 0;
            int index = 0;
            int length;

            while (!isCancelled() && (length = readChunk(input, buffer)) > 0) {
                String fileName = "chunk_" + index;
                byte[] encrypted = CryptoUtils.encrypt(Arrays.copyOf(buffer, length));
                try (FileOutputStream output = new FileOutputStream(new File(folder, fileName))) {
                    output.write(encrypted);
                }

                realm.beginTransaction();
                if (!video.isValid()) {
                    // Deleted while downloading (cancelled by the user).
                    realm.cancelTransaction();
                    return false;
                }
                VideoChunk chunk = realm.createObject(VideoChunk.class);
                chunk.setOffset(offset);
                chunk.setEnd(offset + length);
                chunk.setData(fileName);
                video.getChunks().add(chunk);
                // fileSize counts the bytes stored so far, so a partial download shows its size.
                video.setFileSize((int) (offset + length));
                realm.commitTransaction();

                offset += length;
                index++;

                if (total > 0) {
                    float progress = (float) offset / total;
                    DownloadedVideo.updateProgressForVideo(videoId, (int) (progress * 100));
                    publishProgress(progress);
                }
            }

            if (isCancelled() || offset == 0) {
                return false;
            }

            realm.beginTransaction();
            if (!video.isValid()) {
                realm.cancelTransaction();
                return false;
            }
            video.setState(DownloadedVideo.State.DOWNLOADED);
            realm.commitTransaction();
            return true;
        }
    }

    /**
     * Fills buffer from input, stopping early only at the end of the stream. Returns the number of
     * bytes read, 0 at the end.
     */
    private static int readChunk(InputStream input, byte[] buffer) throws IOException {
        int length = 0;
        int count;
        while (length < buffer.length && (count = input.read(buffer, length, buffer.length - length)) != -1) {
            length += count;
        }
        return length;
    }

    @Override
    protected void onProgressUpdate(Float... values) {
        mListener.didUpdateProgress(videoId, values[0]);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (success) {
            mListener.didFinishDownloadingVideo(videoId);
        } else {
            mListener.didFailDownload(videoId);
            DownloadEvent event = new DownloadEvent(DownloadEvent.DownloadStateEvent.FAILED);
            event.setVideoID(videoId);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * A cancel comes from the queue (suspend or the user cancelling the video), so no FAILED event
     * is posted; that would queue a retry.
     */
    @Override
    protected void onCancelled(Boolean success) {
        mListener.didFailDownload(videoId);
    }
}
