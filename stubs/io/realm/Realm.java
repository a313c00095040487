// Stands in for Realm (io.realm.Realm): its native library cannot load on the JVM, so each Realm file is an in-memory store shared by the process.
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One store per Realm path holds, per model class, the objects in insertion order. As in Realm:
 * getDefaultInstance returns the thread's cached instance (reference counted, released by close);
 * an instance may only be used on the thread that opened it; writes need a write transaction, which
 * one thread at a time holds; a transaction's writes are visible to other instances only after
 * commitTransaction, and cancelTransaction drops the objects it added and restores those it deleted.
 */
public class Realm implements Closeable {

    private static final class Store {
        final ReentrantLock writeLock = new ReentrantLock();
        volatile Map<Class<?>, List<RealmObject>> committed = new HashMap<>();
    }

    private static final Map<String, Store> STORES = new HashMap<>();
    private static final ThreadLocal<Map<String, Realm>> THREAD_INSTANCES = new ThreadLocal<Map<String, Realm>>() {
        @Override
        protected Map<String, Realm> initialValue() {
            return new HashMap<>();
        }
    };

    private static volatile Context applicationContext;
    private static volatile RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;
    private final Store store;
    private final Thread thread = Thread.currentThread();
    private int referenceCount;
    /** The transaction's own copy of the data; null when not in a write transaction. */
    private Map<Class<?>, List<RealmObject>> transactionData;

    private Realm(RealmConfiguration configuration, Store store) {
        this.configuration = configuration;
        this.store = store;
    }

    /**
     * Keeps the application context and sets a default configuration (default.realm in its files
     * directory). Repeated calls with the same application change nothing.
     */
    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (app != applicationContext) {
            applicationContext = app;
            setDefaultConfiguration(new RealmConfiguration.Builder().build());
        }
    }

    static Context applicationContext() {
        return applicationContext;
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = defaultConfiguration;
        if (configuration == null) {
            if (applicationContext == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
            }
            throw new IllegalStateException(
                    "Set default configuration by using `Realm.setDefaultConfiguration(RealmConfiguration)`.");
        }
        String path = configuration.getPath();
        Map<String, Realm> instances = THREAD_INSTANCES.get();
        Realm realm = instances.get(path);
        if (realm == null) {
            Store store;
            synchronized (STORES) {
                store = STORES.get(path);
                if (store == null) {
                    store = new Store();
                    STORES.put(path, store);
                }
            }
            realm = new Realm(configuration, store);
            instances.put(path, realm);
        }
        realm.referenceCount++;
        return realm;
    }

    public void beginTransaction() {
        checkIfValid();
        if (transactionData != null) {
            throw new IllegalStateException("The Realm is already in a write transaction in "
                    + configuration.getPath() + ". Realm does not support nested transactions.");
        }
        store.writeLock.lock();
        transactionData = copyOf(store.committed);
    }

    public void commitTransaction() {
        checkIfValid();
        checkIfInTransaction();
        store.committed = transactionData;
        endTransaction();
    }

    public void cancelTransaction() {
        checkIfValid();
        checkIfInTransaction();
        endTransaction();
    }

    /**
     * Stores a copy of the object (made with its public no-argument constructor, field by field)
     * and returns that copy; the object passed in stays unmanaged, as in Realm.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        checkIfValid();
        checkIfInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        List<RealmObject> rows = rowsForWrite(object.getClass());
        for (RealmObject row : rows) {
            if (row == object) {
                return object;
            }
        }
        E copy = copyOf(object);
        rows.add(copy);
        return copy;
    }

    /** Deletes every stored object of the class. */
    public void delete(Class<? extends RealmObject> clazz) {
        checkIfValid();
        checkIfInTransaction();
        transactionData.remove(clazz);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Releases one reference from getDefaultInstance. The last one closes the instance; an open
     * write transaction is then cancelled.
     */
    @Override
    public void close() {
        if (Thread.currentThread() != thread) {
            throw new IllegalStateException("Realm access from incorrect thread. Realm instance can only be closed on the thread it was created.");
        }
        if (referenceCount == 0) {
            return;
        }
        referenceCount--;
        if (referenceCount == 0) {
            if (transactionData != null) {
                endTransaction();
            }
            THREAD_INSTANCES.get().remove(configuration.getPath());
        }
    }

    /** The stored objects of the class, as this instance sees them now. */
    @SuppressWarnings("unchecked")
    <E> List<E> rows(Class<E> clazz) {
        checkIfValid();
        Map<Class<?>, List<RealmObject>> data = transactionData != null ? transactionData : store.committed;
        List<RealmObject> rows = data.get(clazz);
        return rows == null ? Collections.<E>emptyList() : new ArrayList<>((List<E>) rows);
    }

    void checkIfValid() {
        if (Thread.currentThread() != thread) {
            throw new IllegalStateException("Realm access from incorrect thread. Realm objects can only be accessed on the thread they were created.");
        }
        if (referenceCount == 0) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    /** The stored field of that name, declared by the class or a superclass below RealmObject. */
    static Field findField(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getName().equals(name) && RealmQuery.isStored(field)) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        return null;
    }

    private void checkIfInTransaction() {
        if (transactionData == null) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    private void endTransaction() {
        transactionData = null;
        store.writeLock.unlock();
    }

    private List<RealmObject> rowsForWrite(Class<?> clazz) {
        List<RealmObject> rows = transactionData.get(clazz);
        if (rows == null) {
            rows = new ArrayList<>();
            transactionData.put(clazz, rows);
        }
        return rows;
    }

    private static Map<Class<?>, List<RealmObject>> copyOf(Map<Class<?>, List<RealmObject>> data) {
        Map<Class<?>, List<RealmObject>> copy = new HashMap<>();
        for (Map.Entry<Class<?>, List<RealmObject>> entry : data.entrySet()) {
            copy.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
        return copy;
    }

    @SuppressWarnings("unchecked")
    private static <E extends RealmObject> E copyOf(E object) {
        Class<E> clazz = (Class<E>) object.getClass();
        try {
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            E copy = constructor.newInstance();
            for (Class<?> c = clazz; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (RealmQuery.isStored(field)) {
                        field.setAccessible(true);
                        field.set(copy, field.get(object));
                    }
                }
            }
            return copy;
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(clazz.getName() + " must have a public constructor with no arguments.", e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not copy " + clazz.getName() + " into Realm.", e);
        }
    }
}
