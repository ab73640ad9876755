package com.elvavia.android2.Business.Events;

/**
 * Posted on the EventBus when a video download starts, ends, is cancelled or fails. The state is
 * null for the no-arg form; the video id is set only by posters that know it.
 */
public class DownloadEvent {

    public enum DownloadStateEvent {
        STARTED,
        ENDED,
        CANCEL,
        FAILED
    }

    private DownloadStateEvent state;
    private String videoID;

    public DownloadEvent() {
    }

    public DownloadEvent(DownloadStateEvent state) {
        this.state = state;
    }

    public DownloadStateEvent getState() { return state; }

    public String getVideoID() { return videoID; }

    public void setVideoID(String videoID) { this.videoID = videoID; }
}
