package com.elvavia.android2.Model;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm-persisted chapter of a course, keyed by identifier. Holds its lessons and a link back to
 * its course.
 */
public class Chapter extends RealmObject {
    @PrimaryKey
    private String              identifier;
    private String              title;
    private int                 order;
    private RealmList<Lesson>   lessons;
    private Course              course;

    public String               getIdentifier() { return identifier; }

    public void                 setIdentifier(String identifier) { this.identifier = identifier; }

    public String               getTitle() { return title; }

    public void                 setTitle(String title) { this.title = title; }

    public int                  getOrder() { return order; }

    public void                 setOrder(int order) { this.order = order; }

    public RealmList<Lesson>    getLessons() { return lessons; }

    public void                 setLessons(RealmList<Lesson> lessons) { this.lessons = lessons; }

    public Course               getCourse() { return course; }

    public void                 setCourse(Course course) { this.course = course; }

    /**
     * Returns the stored chapter or a new row holding only the identifier. Must run inside a write
     * transaction.
     */
    public static Chapter       findFirstOrCreate(Realm realm, String identifier) {
        Chapter chapter = realm.where(Chapter.class).equalTo("identifier", identifier).findFirst();
        if (chapter == null) {
            chapter = realm.createObject(Chapter.class, identifier);
        }
        return chapter;
    }
}
