package com.elvavia.android2.Model;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm-persisted course category from the configuration, keyed by identifier. "removed" marks a
 * category for deletion while the configuration is synced (see CategoryManager).
 */
public class Category extends RealmObject {
    @PrimaryKey
    private String      identifier;
    private String      title;
    private String      imageUrl;
    private String      iconUrl;
    private boolean     removed;

    public String       getIdentifier() { return identifier; }

    public void         setIdentifier(String identifier) { this.identifier = identifier; }

    public String       getTitle() { return title; }

    public void         setTitle(String title) { this.title = title; }

    public String       getImageUrl() { return imageUrl; }

    public void         setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }

    public String       getIconUrl() { return iconUrl; }

    public void         setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }

    public boolean      isRemoved() { return removed; }

    public void         setRemoved(boolean removed) { this.removed = removed; }

    /**
     * Returns the stored category or a new row holding only the identifier. Must run inside a
     * write transaction.
     */
    public static Category findFirstOrCreate(Realm realm, String identifier) {
        Category category = realm.where(Category.class).equalTo("identifier", identifier).findFirst();
        if (category == null) {
            category = realm.createObject(Category.class, identifier);
        }
        return category;
    }
}
