package io.realm;

import java.util.ArrayList;

/**
 * Stand-in for Realm's RealmList: a plain list. The list held by a stored object is its stored
 * content; where() and sort() give live results over it.
 */
public class RealmList<E extends RealmModel> extends ArrayList<E> {

    public RealmList() {
    }

    public E first() {
        return get(0);
    }

    /** Deletes the elements from their Realm and empties the list. */
    public boolean deleteAllFromRealm() {
        if (isEmpty()) {
            return false;
        }
        ((RealmObject) get(0)).realmStore.delete(new ArrayList<>(this));
        clear();
        return true;
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(null, Realm.defaultStore(), null, this);
    }

    public RealmResults<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return new RealmResults<>(null, Realm.defaultStore(), null, this, null, fieldName, sortOrder);
    }
}
