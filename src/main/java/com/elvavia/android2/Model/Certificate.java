package com.elvavia.android2.Model;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm-persisted certificate of a course, keyed by course id: the remote PDF url and, once
 * downloaded, the local file path.
 */
public class Certificate extends RealmObject {
    @PrimaryKey
    private String      courseID;
    private String      url;
    private String      localURL;

    public String       getCourseID() { return courseID; }

    public void         setCourseID(String courseID) { this.courseID = courseID; }

    public String       getUrl() { return url; }

    public void         setUrl(String url) { this.url = url; }

    public String       getLocalURL() { return localURL; }

    public void         setLocalURL(String localURL) { this.localURL = localURL; }

    /**
     * Returns the stored certificate of the course or a new row holding only the course id. Must
     * run inside a write transaction.
     */
    public static Certificate findFirstOrCreate(Realm realm, String courseID) {
        Certificate certificate = realm.where(Certificate.class).equalTo("courseID", courseID).findFirst();
        if (certificate == null) {
            certificate = realm.createObject(Certificate.class, courseID);
        }
        return certificate;
    }
}
