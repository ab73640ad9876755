package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Stand-in for Realm Java (2.x-4.x) without its native engine: an in-memory store of the app's own
 * model objects, one per configuration (files directory + name), shared by all threads. A write
 * transaction holds the store's lock; cancelTransaction restores the values saved when it began.
 * getInstance returns the thread's open instance (reference counted, like Realm).
 */
public class Realm {
    static Context context;
    private static RealmConfiguration defaultConfiguration;
    private static final Map<String, Store> stores = new ConcurrentHashMap<>();
    private static final ThreadLocal<Map<String, Realm>> instances = ThreadLocal.withInitial(HashMap::new);
    private static final Map<Class<?>, List<Field>> fields = new ConcurrentHashMap<>();

    private final RealmConfiguration configuration;
    private final Store store;
    private int references;
    volatile boolean closed;

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }
    }

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        // Every thread's instance of one path shares this Store and the same model objects, while
        // Realm throws IllegalStateException when an object or instance is used from a thread
        // other than its own.
        this.store = stores.computeIfAbsent(configuration.path, path -> new Store());
    }

    public static synchronized void init(Context context) {
        // Each call replaces the context and resets the default configuration, and a null context
        // is accepted; Realm refuses null, keeps the application context and ignores later calls.
        Realm.context = context;
        defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        // A null configuration is stored as given, while Realm throws IllegalArgumentException for
        // it.
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        // With no default configuration this fails with a NullPointerException, where Realm throws
        // IllegalStateException asking for Realm.init.
        return getInstance(defaultConfiguration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        Realm realm = instances.get().get(configuration.path);
        if (realm == null) {
            realm = new Realm(configuration);
            instances.get().put(configuration.path, realm);
        }
        realm.references++;
        return realm;
    }

    static Store defaultStore() {
        return stores.computeIfAbsent(defaultConfiguration.path, path -> new Store());
    }

    /**
     * A close from a thread other than the opening one is not refused, unlike Realm, which throws
     * IllegalStateException.
     */
    public void close() {
        if (--references <= 0 && !closed) {
            closed = true;
            instances.get().remove(configuration.path, this);
        }
    }

    /**
     * Neither this nor the write methods check closed, while Realm throws IllegalStateException
     * once the instance is closed.
     */
    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, store, clazz, null);
    }

    public boolean isInTransaction() {
        return store.lock.isHeldByCurrentThread();
    }

    /** Waits while another thread writes, as Realm does. */
    public void beginTransaction() {
        if (isInTransaction()) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        store.lock.lock();
        try {
            store.save();
        } catch (RuntimeException e) {
            store.lock.unlock();
            throw e;
        }
    }

    public void commitTransaction() {
        try {
            store.keepLists();
            store.version++;
            store.notifyListeners();
        } finally {
            store.saved = null;
            store.lock.unlock();
        }
    }

    public void cancelTransaction() {
        try {
            store.restore();
        } finally {
            store.lock.unlock();
        }
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (Throwable e) {
            if (isInTransaction()) {
                cancelTransaction();
            }
            throw e;
        }
        commitTransaction();
    }

    /** Runs the transaction on a background thread, then posts onSuccess to this thread's Looper. */
    public void executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess) {
        // Returns nothing and starts a new thread on each call, where Realm returns a cancellable
        // RealmAsyncTask; on a thread without a Looper the Handler throws NullPointerException
        // rather than Realm's IllegalStateException.
        final Handler handler = new Handler(Looper.myLooper());
        new Thread(() -> {
            Realm realm = getInstance(configuration);
            try {
                realm.executeTransaction(transaction);
            } finally {
                realm.close();
            }
            handler.post(onSuccess::onSuccess);
        }, "RealmAsyncTransaction").start();
    }

    /**
     * Creates objects outside a write transaction, and for classes with a primary key too; Realm
     * refuses both, with IllegalStateException for the missing transaction.
     */
    public <E extends RealmModel> E createObject(Class<E> clazz) {
        return create(clazz, null, null);
    }

    /** Sets the @PrimaryKey field; a key already stored is refused, as in Realm. */
    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        Field key = null;
        for (Field f : fields(clazz)) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                key = f;
            }
        }
        for (E e : store.all(clazz)) {
            // A null key value throws NullPointerException here once the class has a stored
            // object, while Realm accepts null for a String or boxed-number primary key.
            if (primaryKeyValue.equals(get(key, e))) {
                throw new IllegalArgumentException("Primary key value already exists: " + primaryKeyValue);
            }
        }
        return create(clazz, key, primaryKeyValue);
    }

    private <E extends RealmModel> E create(Class<E> clazz, Field key, Object primaryKeyValue) {
        E object;
        try {
            java.lang.reflect.Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            object = constructor.newInstance();
            // A stored object's lists are never null in Realm.
            for (Field f : fields(clazz)) {
                if (f.getType() == RealmList.class && f.get(object) == null) {
                    f.set(object, new RealmList<>());
                }
            }
            if (key != null) {
                key.set(object, primaryKeyValue);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        store.add((RealmObject) object);
        return object;
    }

    public void delete(Class<? extends RealmModel> clazz) {
        // No write transaction is needed here, unlike Realm, which throws IllegalStateException
        // outside one.
        store.delete(store.all(clazz));
    }

    /** Stored fields of a model class: its own and inherited ones, without static and @Ignore fields. */
    static List<Field> fields(Class<?> clazz) {
        return fields.computeIfAbsent(clazz, c -> {
            List<Field> list = new ArrayList<>();
            for (Class<?> k = c; k != RealmObject.class && k != Object.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    // Transient fields are kept, though Realm ignores them as it does static
                    // fields.
                    if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic() && !f.isAnnotationPresent(Ignore.class)) {
                        f.setAccessible(true);
                        list.add(f);
                    }
                }
            }
            return list;
        });
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    static Object value(Object object, String fieldName) {
        for (Field f : fields(object.getClass())) {
            if (f.getName().equals(fieldName)) {
                return get(f, object);
            }
        }
        throw new IllegalArgumentException("Field '" + fieldName + "' does not exist in " + object.getClass().getSimpleName());
    }

    /** Realm's sort order: nulls first; strings letter by letter, A a À à B b. */
    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof String) {
            String s = (String) a, t = (String) b;
            for (int i = 0; i < Math.min(s.length(), t.length()); i++) {
                int c = Long.compare(weight(s.charAt(i)), weight(t.charAt(i)));
                if (c != 0) {
                    return c;
                }
            }
            return s.length() - t.length();
        }
        return ((Comparable<Object>) a).compareTo(b);
    }

    private static long weight(char c) {
        char base = Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFD).charAt(0);
        return ((long) Character.toLowerCase(base) << 16) | c;
    }

    /** One store: the objects by class, its write lock, version counter and change listeners. */
    static final class Store {
        final ReentrantLock lock = new ReentrantLock();
        volatile long version;
        private final Map<Class<?>, List<RealmObject>> objects = new HashMap<>();
        private final List<Listener> listeners = new CopyOnWriteArrayList<>();
        /** Saved at beginTransaction: each object's field values and each list's contents. */
        Map<Object, Object> saved;
        private Map<Class<?>, List<RealmObject>> savedObjects;

        @SuppressWarnings("unchecked")
        synchronized <E> List<E> all(Class<E> clazz) {
            List<RealmObject> list = objects.get(clazz);
            return list == null ? new ArrayList<>() : new ArrayList<>((List<E>) list);
        }

        synchronized void add(RealmObject object) {
            objects.computeIfAbsent(object.getClass(), c -> new ArrayList<>()).add(object);
            object.realmStore = this;
            version++;
        }

        /** Deletes, then clears links to the deleted objects and removes them from stored lists. */
        synchronized void delete(Collection<?> deleted) {
            Set<Object> gone = Collections.newSetFromMap(new IdentityHashMap<>());
            gone.addAll(deleted);
            for (List<RealmObject> list : objects.values()) {
                list.removeIf(gone::contains);
            }
            for (Object object : deleted) {
                ((RealmObject) object).realmDeleted = true;
            }
            try {
                for (List<RealmObject> list : objects.values()) {
                    for (RealmObject object : list) {
                        for (Field f : fields(object.getClass())) {
                            Object value = f.get(object);
                            if (value instanceof RealmList) {
                                ((RealmList<?>) value).removeIf(gone::contains);
                            } else if (value != null && gone.contains(value)) {
                                f.set(object, null);
                            }
                        }
                    }
                }
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
            version++;
        }

        synchronized void save() {
            saved = new IdentityHashMap<>();
            savedObjects = new HashMap<>();
            for (Map.Entry<Class<?>, List<RealmObject>> entry : objects.entrySet()) {
                savedObjects.put(entry.getKey(), new ArrayList<>(entry.getValue()));
                for (RealmObject object : entry.getValue()) {
                    List<Field> fs = fields(object.getClass());
                    Object[] values = new Object[fs.size()];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = get(fs.get(i), object);
                        if (values[i] instanceof RealmList) {
                            saved.put(values[i], new ArrayList<>((RealmList<?>) values[i]));
                        }
                    }
                    saved.put(object, values);
                }
            }
        }

        /**
         * Realm copies a list set on a stored object into the object's own list, so the list
         * instance that results were made from stays the object's list.
         */
        @SuppressWarnings("unchecked")
        synchronized void keepLists() {
            try {
                for (Map.Entry<Object, Object> entry : saved.entrySet()) {
                    if (entry.getKey() instanceof RealmObject && !((RealmObject) entry.getKey()).realmDeleted) {
                        List<Field> fs = fields(entry.getKey().getClass());
                        Object[] values = (Object[]) entry.getValue();
                        for (int i = 0; i < values.length; i++) {
                            Object now = fs.get(i).get(entry.getKey());
                            if (values[i] instanceof RealmList && now != values[i]) {
                                List<Object> list = (List<Object>) values[i];
                                List<Object> copy = now == null ? new ArrayList<>() : new ArrayList<>((List<?>) now);
                                list.clear();
                                list.addAll(copy);
                                fs.get(i).set(entry.getKey(), list);
                            }
                        }
                    }
                }
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }

        @SuppressWarnings("unchecked")
        synchronized void restore() {
            for (List<RealmObject> list : objects.values()) {
                for (RealmObject object : list) {
                    object.realmDeleted = !saved.containsKey(object);
                }
            }
            try {
                for (Map.Entry<Object, Object> entry : saved.entrySet()) {
                    if (entry.getKey() instanceof RealmObject) {
                        RealmObject object = (RealmObject) entry.getKey();
                        object.realmDeleted = false;
                        List<Field> fs = fields(object.getClass());
                        for (int i = 0; i < fs.size(); i++) {
                            fs.get(i).set(object, ((Object[]) entry.getValue())[i]);
                        }
                    } else {
                        List<Object> list = (List<Object>) entry.getKey();
                        list.clear();
                        list.addAll((List<Object>) entry.getValue());
                    }
                }
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
            objects.clear();
            objects.putAll(savedObjects);
            saved = null;
            version++;
        }

        void addListener(Object owner, RealmChangeListener<?> listener) {
            // On a thread without a Looper the Handler throws NullPointerException, while Realm
            // throws IllegalStateException for listeners added there.
            listeners.add(new Listener(owner, listener, new Handler(Looper.myLooper()), fingerprint(owner)));
        }

        /** Removes the owner's listener, or all of the owner's listeners when listener is null. */
        void removeListeners(Object owner, RealmChangeListener<?> listener) {
            for (Listener l : listeners) {
                if (l.owner == owner && (listener == null || l.listener == listener)) {
                    l.active = false;
                    listeners.remove(l);
                }
            }
        }

        /** After a commit: posts to each listener whose results or object changed. */
        void notifyListeners() {
            for (Listener l : listeners) {
                Object now = fingerprint(l.owner);
                if (!now.equals(l.fingerprint)) {
                    l.fingerprint = now;
                    l.post();
                }
            }
        }

        /** Async results were loaded: their listeners are called once. */
        void delivered(RealmResults<?> results) {
            for (Listener l : listeners) {
                if (l.owner == results) {
                    l.fingerprint = fingerprint(results);
                    l.post();
                }
            }
        }

        /** The values a listener watches: each object (of the results) and its stored fields. */
        private static Object fingerprint(Object owner) {
            List<Object> values = new ArrayList<>();
            for (Object object : owner instanceof RealmObject ? Collections.singletonList(owner) : (List<?>) owner) {
                values.add(object);
                values.add(((RealmObject) object).isValid());
                for (Field f : fields(object.getClass())) {
                    Object value = get(f, object);
                    values.add(value instanceof RealmList ? new ArrayList<>((RealmList<?>) value) : value);
                }
            }
            return values;
        }
    }

    private static final class Listener {
        final Object owner;
        final RealmChangeListener<?> listener;
        final Handler handler;
        volatile Object fingerprint;
        volatile boolean active = true;

        Listener(Object owner, RealmChangeListener<?> listener, Handler handler, Object fingerprint) {
            this.owner = owner;
            this.listener = listener;
            this.handler = handler;
            this.fingerprint = fingerprint;
        }

        @SuppressWarnings("unchecked")
        void post() {
            handler.post(() -> {
                if (active) {
                    ((RealmChangeListener<Object>) listener).onChange(owner);
                }
            });
        }
    }
}
