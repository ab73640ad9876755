package io.realm;

/**
 * Stand-in for Realm's RealmChangeListener: called on the registering thread's Looper after a commit
 * that changed the watched results or object.
 */
public interface RealmChangeListener<T> {
    void onChange(T element);
}
