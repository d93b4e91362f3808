// Stand-in for Realm's Java API (its native library and bytecode transformer cannot run off a
// device): a small in-process object store. Objects are kept by their @PrimaryKey field, managed
// objects are the stored instances themselves, and one Realm a thread is shared by every
// getInstance on it until the last close().
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {

    static final Store STORE = new Store();

    private static final ThreadLocal<Realm> CURRENT = new ThreadLocal<>();
    private static final List<Realm> OPEN = new ArrayList<>();

    private final Looper looper = Looper.myLooper();
    private final List<RealmChangeListener<Realm>> listeners = new ArrayList<>();
    private int openCount;

    /**
     * This does nothing here. Realm's own init loads its native library and sets the default
     * configuration, which Realm needs before opening an instance.
     */
    public static void init(Context context) {
    }

    /**
     * The configuration is ignored, and every Realm here shares the one STORE. Realm opens the
     * file that its configuration names.
     */
    public static Realm getInstance(RealmConfiguration configuration) {
        Realm realm = CURRENT.get();
        if (realm == null) {
            realm = new Realm();
            CURRENT.set(realm);
            synchronized (OPEN) {
                OPEN.add(realm);
            }
        }
        realm.openCount++;
        return realm;
    }

    public void close() {
        if (openCount > 0 && --openCount == 0) {
            listeners.clear();
            if (CURRENT.get() == this) {
                CURRENT.remove();
            }
            synchronized (OPEN) {
                OPEN.remove(this);
            }
        }
    }

    public boolean isClosed() {
        return openCount == 0;
    }

    public void beginTransaction() {
        // The lock is reentrant, so a nested beginTransaction on the same thread goes through
        // here. Realm throws IllegalStateException when a write transaction is already open.
        STORE.lock.lock();
    }

    public void commitTransaction() {
        STORE.version++;
        STORE.lock.unlock();
        List<Realm> open;
        synchronized (OPEN) {
            open = new ArrayList<>(OPEN);
        }
        for (final Realm realm : open) {
            for (final RealmChangeListener<Realm> listener : new ArrayList<>(realm.listeners)) {
                Runnable call = new Runnable() {
                    @Override public void run() {
                        if (!realm.isClosed() && realm.listeners.contains(listener)) {
                            listener.onChange(realm);
                        }
                    }
                };
                if (realm.looper != null) {
                    new Handler(realm.looper).post(call);
                } else {
                    call.run();
                }
            }
        }
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        return STORE.upsert(object);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    /**
     * This is accepted on any thread here, and listeners on a thread without a Looper are called
     * inline by commitTransaction. Realm throws IllegalStateException when a listener is added on
     * such a thread.
     */
    public void addChangeListener(RealmChangeListener<Realm> listener) {
        listeners.add(listener);
    }

    public void removeAllChangeListeners() {
        listeners.clear();
    }

    /** The objects of every class, by primary key; version counts the changes. */
    static class Store {
        final ReentrantLock lock = new ReentrantLock();
        final Map<Class<?>, Map<Object, RealmObject>> tables = new HashMap<>();
        volatile long version;

        synchronized List<RealmObject> all(Class<?> clazz) {
            Map<Object, RealmObject> table = tables.get(clazz);
            return table == null ? new ArrayList<RealmObject>() : new ArrayList<>(table.values());
        }

        @SuppressWarnings("unchecked")
        synchronized <E extends RealmObject> E upsert(E object) {
            Map<Object, RealmObject> table = tables.get(object.getClass());
            if (table == null) {
                table = new LinkedHashMap<>();
                tables.put(object.getClass(), table);
            }
            Object key = primaryKey(object);
            E stored = (E) table.get(key);
            if (stored == null) {
                stored = object;
                table.put(key, object);
            } else if (stored != object) {
                for (Field field : fields(object.getClass())) {
                    try {
                        field.set(stored, get(object, field));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            stored.deleted = false;
            for (Field field : fields(stored.getClass())) {
                Object value = get(stored, field);
                if (value instanceof RealmList) {
                    List<Object> list = (List<Object>) value;
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i) instanceof RealmObject) {
                            list.set(i, upsert((RealmObject) list.get(i)));
                        }
                    }
                }
            }
            version++;
            return stored;
        }

        /** Deleting an object also takes it out of every RealmList that links to it. */
        synchronized void delete(RealmObject object) {
            Map<Object, RealmObject> table = tables.get(object.getClass());
            if (table != null) {
                table.remove(primaryKey(object));
            }
            object.deleted = true;
            for (Map<Object, RealmObject> other : tables.values()) {
                for (RealmObject owner : other.values()) {
                    for (Field field : fields(owner.getClass())) {
                        Object value = get(owner, field);
                        if (value instanceof RealmList) {
                            ((RealmList<?>) value).removeIf(element -> element == object);
                        }
                    }
                }
            }
            version++;
        }

        static Object primaryKey(RealmObject object) {
            for (Field field : fields(object.getClass())) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    return get(object, field);
                }
            }
            // A class without a @PrimaryKey field is keyed by the object itself, so each instance
            // is stored apart. Realm's copyToRealmOrUpdate throws IllegalArgumentException for
            // such a class.
            return object;
        }

        /** The stored fields of a class, looked up once: queries and sorts read them per object. */
        static List<Field> fields(Class<?> clazz) {
            return FIELDS.computeIfAbsent(clazz, c -> {
                List<Field> fields = new ArrayList<>();
                for (Class<?> k = c; k != null && k != RealmObject.class; k = k.getSuperclass()) {
                    for (Field field : k.getDeclaredFields()) {
                        if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                            field.setAccessible(true);
                            fields.add(field);
                        }
                    }
                }
                return fields;
            });
        }

        private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

        static Object get(Object object, Field field) {
            try {
                return field.get(object);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        static Object get(Object object, String name) {
            for (Field field : fields(object.getClass())) {
                if (field.getName().equals(name)) {
                    return get(object, field);
                }
            }
            throw new IllegalArgumentException("No field " + name + " in " + object.getClass().getName());
        }
    }
}
