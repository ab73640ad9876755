package io.realm;

import java.util.Collections;

/**
 * Stand-in for Realm's RealmObject, the base class of the app's models. The model instance itself is
 * the stored object: its fields are the stored state (no proxies).
 */
public abstract class RealmObject implements RealmModel {
    /** The store holding this object, null while unmanaged. */
    Realm.Store realmStore;
    boolean realmDeleted;

    /** False once deleted from its Realm; unmanaged objects are valid. */
    public final boolean isValid() {
        return !realmDeleted;
    }

    public final void deleteFromRealm() {
        realmStore.delete(Collections.singletonList(this));
    }

    public final <E extends RealmModel> void addChangeListener(RealmChangeListener<E> listener) {
        realmStore.addListener(this, listener);
    }

    public final <E extends RealmModel> void removeChangeListener(RealmChangeListener<E> listener) {
        realmStore.removeListeners(this, listener);
    }

    public final void removeAllChangeListeners() {
        realmStore.removeListeners(this, null);
    }
}
