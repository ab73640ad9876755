package com.elvavia.android2.Business.Listeners;

import com.elvavia.android2.Model.DownloadedVideo;

/**
 * Callback for Lesson.download: receives the lesson's DownloadedVideo, possibly null.
 */
public interface DownloadedVideoListener {
    void onDownloadedVideoCreated(DownloadedVideo downloadedVideo);
}
