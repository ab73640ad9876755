/*
 * Stores a titled, ordered group of courses as a Realm record keyed by identifier.
 */
package com.elvavia.android2.Model;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Section extends RealmObject {
    @PrimaryKey
    private String              identifier;
    private String              title;
    private int                 order;
    /**
     * A Realm list of links, so a course may appear in several sections.
     */
    private RealmList<Course>   courses;

    public String               getIdentifier() { return identifier; }

    public void                 setIdentifier(String identifier) { this.identifier = identifier; }

    public String               getTitle() { return title; }

    public void                 setTitle(String title) { this.title = title; }

    public int                  getOrder() { return order; }

    public void                 setOrder(int order) { this.order = order; }

    public RealmList<Course>    getCourses() { return courses; }

    public void                 setCourses(RealmList<Course> courses) { this.courses = courses; }

    /**
     * Finds the section by primary key or creates it with that key; call it inside a write
     * transaction, since createObject needs one.
     */
    public static Section       findFirstOrCreate(Realm realm, String identifier) {
        Section section = realm.where(Section.class).equalTo("identifier", identifier).findFirst();
        if (section == null) {
            section = realm.createObject(Section.class, identifier);
        }
        return section;
    }
}
