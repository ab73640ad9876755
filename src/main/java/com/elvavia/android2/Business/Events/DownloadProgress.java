package com.elvavia.android2.Business.Events;

/**
 * Posted on the EventBus with a video download's progress (0-100) and the lesson's display order.
 */
public class DownloadProgress {
    private String courseID;
    private String lessonID;
    private int progress;
    private int displayOrder;

    public DownloadProgress(String courseID, String lessonID, int progress, int displayOrder) {
        this.courseID = courseID;
        this.lessonID = lessonID;
        this.progress = progress;
        this.displayOrder = displayOrder;
    }

    public String getCourseID() { return courseID; }

    public String getLessonID() { return lessonID; }

    public int getProgress() { return progress; }

    public int getDisplayOrder() { return displayOrder; }
}
