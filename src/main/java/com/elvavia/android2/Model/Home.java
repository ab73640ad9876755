/*
 * Holds the home screen's list of sections as a single Realm record.
 */
package com.elvavia.android2.Model;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;

public class Home extends RealmObject {

    private RealmList<Section> sections;

    public RealmList<Section> getSections() {
        return sections;
    }

    public void setSections(RealmList<Section> sections) {
        this.sections = sections;
    }

    /**
     * Takes the first Home without any filter and creates an empty one, inside the caller's write
     * transaction, when none exists.
     */
    public static Home findFirstOrCreate(Realm realm) {
        Home home = realm.where(Home.class).findFirst();
        if (home == null) {
            home = realm.createObject(Home.class);
        }

        return home;

    }
}
