package io.realm;

/**
 * Stand-in for Realm's Sort order.
 */
public enum Sort {
    ASCENDING,
    DESCENDING
}
