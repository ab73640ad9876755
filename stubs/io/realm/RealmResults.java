package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

/**
 * Stand-in for Realm's RealmResults: a live, read-only view (objects of a class in the store, or the
 * elements of a list or of other results) with an optional filter and sort. The view is evaluated
 * again when the store changed since the last evaluation; iteration uses a snapshot.
 */
public class RealmResults<E extends RealmModel> extends AbstractList<E> {
    private final Realm realm;
    final Realm.Store store;
    private final Class<E> clazz;
    private final List<E> source;
    private final Predicate<Object> filter;
    private final String sortField;
    private final Sort sortOrder;
    /** False for async results until their query is delivered. */
    volatile boolean loaded = true;
    private List<E> items;
    private long stamp;

    RealmResults(Realm realm, Realm.Store store, Class<E> clazz, List<E> source, Predicate<Object> filter,
                 String sortField, Sort sortOrder) {
        this.realm = realm;
        this.store = store;
        this.clazz = clazz;
        this.source = source;
        this.filter = filter;
        this.sortField = sortField;
        this.sortOrder = sortOrder;
    }

    /** Store version this view depends on; Long.MIN_VALUE when it must always be evaluated again. */
    long stamp() {
        if (store.lock.isLocked() || (source != null && !(source instanceof RealmResults))) {
            return Long.MIN_VALUE;
        }
        return source == null ? store.version : ((RealmResults<?>) source).stamp();
    }

    private synchronized List<E> list() {
        if (!loaded) {
            return Collections.emptyList();
        }
        long now = stamp();
        if (items == null || now == Long.MIN_VALUE || now != stamp) {
            List<E> result = new ArrayList<>();
            for (E e : source == null ? store.all(clazz) : new ArrayList<>(source)) {
                if (filter == null || filter.test(e)) {
                    result.add(e);
                }
            }
            if (sortField != null) {
                int sign = sortOrder == Sort.DESCENDING ? -1 : 1;
                Collections.sort(result, (a, b) -> sign * Realm.compare(Realm.value(a, sortField), Realm.value(b, sortField)));
            }
            items = result;
            stamp = now;
        }
        return items;
    }

    @Override
    public E get(int location) {
        return list().get(location);
    }

    @Override
    public int size() {
        return list().size();
    }

    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(list()).iterator();
    }

    public E last() {
        List<E> list = list();
        return list.get(list.size() - 1);
    }

    /** True while the Realm it came from is open. */
    public boolean isValid() {
        return realm == null || !realm.closed;
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(realm, store, null, this);
    }

    public RealmResults<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return new RealmResults<>(realm, store, null, this, null, fieldName, sortOrder);
    }

    public boolean deleteAllFromRealm() {
        List<E> list = list();
        store.delete(list);
        return !list.isEmpty();
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        store.addListener(this, listener);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        store.removeListeners(this, listener);
    }
}
