package io.realm;

/**
 * Stand-in for Realm's RealmModel: the marker interface of stored objects.
 */
public interface RealmModel {
}
