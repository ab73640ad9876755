/*
 * Stores an editor's identifier and name in Realm. findFirstOrCreate returns the record with that
 * primary key, or creates one that has no name yet.
 */
package com.elvavia.android2.Model;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Editor extends RealmObject {

    @PrimaryKey
    private String identifier;

    private String name;

    public Editor() {

    }
    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    /**
     * Creating the record needs an open write transaction on realm; when one already exists,
     * nothing is written.
     */
    public static Editor findFirstOrCreate(Realm realm, String identifier) {
        Editor editor = realm.where(Editor.class).equalTo("identifier",identifier).findFirst();
        if (editor == null) {
            editor = realm.createObject(Editor.class, identifier);
        }

        return editor;
    }
}
