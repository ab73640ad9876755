/*
 * Keeps the conditions as nested lists of Java predicates that RealmResults tests object by
 * object, and it checks neither the calling thread nor whether the Realm is closed, unlike Realm,
 * which throws IllegalStateException for a query on another thread or on a closed Realm.
 */
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Stand-in for Realm's RealmQuery. Conditions are ANDed; or() starts an alternative within the
 * current group; groups nest. Field names are the models' Java field names.
 */
public class RealmQuery<E extends RealmModel> {
    private final Realm realm;
    private final Realm.Store store;
    private final Class<E> clazz;
    private final List<E> source;
    /** Open groups, innermost first; a group is a list of alternatives, each a list of conditions. */
    private final Deque<List<List<Predicate<Object>>>> groups = new ArrayDeque<>();

    RealmQuery(Realm realm, Realm.Store store, Class<E> clazz, List<E> source) {
        this.realm = realm;
        this.store = store;
        this.clazz = clazz;
        this.source = source;
        beginGroup();
    }

    private RealmQuery<E> add(Predicate<Object> condition) {
        List<List<Predicate<Object>>> group = groups.peek();
        group.get(group.size() - 1).add(condition);
        return this;
    }

    private static Predicate<Object> matcher(List<List<Predicate<Object>>> group) {
        return o -> group.stream().anyMatch(terms -> terms.stream().allMatch(p -> p.test(o)));
    }

    public RealmQuery<E> beginGroup() {
        List<List<Predicate<Object>>> group = new ArrayList<>();
        group.add(new ArrayList<>());
        groups.push(group);
        return this;
    }

    public RealmQuery<E> endGroup() {
        return add(matcher(groups.pop()));
    }

    public RealmQuery<E> or() {
        groups.peek().add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(o -> Objects.equals(Realm.value(o, fieldName), value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(o -> Objects.equals(Realm.value(o, fieldName), value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return add(o -> !Objects.equals(Realm.value(o, fieldName), value));
    }

    public RealmQuery<E> in(String fieldName, String[] values) {
        return add(o -> Arrays.asList(values).contains(Realm.value(o, fieldName)));
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, long value) {
        return add(o -> ((Number) Realm.value(o, fieldName)).longValue() <= value);
    }

    public RealmQuery<E> greaterThan(String fieldName, long value) {
        return add(o -> ((Number) Realm.value(o, fieldName)).longValue() > value);
    }

    public RealmResults<E> findAll() {
        return findAllSorted(null, Sort.ASCENDING);
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    public RealmResults<E> findAllSorted(String fieldName) {
        return findAllSorted(fieldName, Sort.ASCENDING);
    }

    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        return new RealmResults<>(realm, store, clazz, source, matcher(groups.getLast()), fieldName, sortOrder);
    }

    /** Empty until delivered on this thread's Looper, which also calls the listeners once. */
    public RealmResults<E> findAllSortedAsync(String fieldName) {
        RealmResults<E> results = findAllSorted(fieldName);
        results.loaded = false;
        new Handler(Looper.myLooper()).post(() -> {
            results.loaded = true;
            store.delivered(results);
        });
        return results;
    }
}
