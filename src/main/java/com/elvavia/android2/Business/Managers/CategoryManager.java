package com.elvavia.android2.Business.Managers;

import com.elvavia.android2.Model.Category;

import io.realm.Realm;
import io.realm.RealmResults;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the configuration's categories. A sync marks every stored category, unmarks the ones
 * the new list brings back and then removes those still marked.
 */
public class CategoryManager {

    /**
     * Every stored category of the calling thread's default Realm, sorted by title.
     */
    public static RealmResults<Category> fetchAllCategories() {
        Realm realm = Realm.getDefaultInstance();
        return realm.where(Category.class).findAllSorted("title");
    }

    /**
     * "identifier" is required, otherwise the result is null. Absent or null fields keep their
     * stored values; the removal mark is always cleared. Commits only a transaction this method
     * opened itself.
     */
    public static Category createOrUpdateCategory(JSONObject jCategory, Realm realm) throws JSONException {
        if (realm == null) {
            realm = Realm.getDefaultInstance();
        }
        Boolean shouldClose = false;
        if (!realm.isInTransaction()) {
            realm.beginTransaction();
            shouldClose = true;
        }
        Category category = null;
        if (jCategory.has("identifier") && !jCategory.isNull("identifier")) {
            category = Category.findFirstOrCreate(realm, jCategory.getString("identifier"));
        }
        if (category == null) {
            if (shouldClose) {
                realm.cancelTransaction();
            }
            return null;
        }
        if (jCategory.has("title") && !jCategory.isNull("title")) {
            category.setTitle(jCategory.getString("title"));
        }
        if (jCategory.has("image_url") && !jCategory.isNull("image_url")) {
            category.setImageUrl(jCategory.getString("image_url"));
        }
        if (jCategory.has("icon_url") && !jCategory.isNull("icon_url")) {
            category.setIconUrl(jCategory.getString("icon_url"));
        }
        category.setRemoved(false);
        if (shouldClose) {
            realm.commitTransaction();
        }
        return category;
    }

    /**
     * Must run inside the caller's write transaction.
     */
    public static void markAllCategoriesAsRemoved(Realm realm) {
        for (Category category : realm.where(Category.class).findAll()) {
            category.setRemoved(true);
        }
    }

    /**
     * Deletes the categories still marked. Must run inside the caller's write transaction.
     */
    public static void removeCategoriesMarkedAsRemoved(Realm realm) {
        realm.where(Category.class).equalTo("removed", true).findAll().deleteAllFromRealm();
    }
}
