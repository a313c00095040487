// Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database), which is not served here.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * The default database: one in-memory tree shared by the whole process. A node is a leaf
 * (String, Long, Double, Boolean) or a TreeMap of children in Firebase key order; empty maps are
 * never stored. Stored nodes are never changed (a write copies the maps along its path), so
 * snapshots can keep them. After each write the listeners whose location changed are called on
 * the main thread, as the real client does. Writes may come from any thread.
 */
public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    /** Firebase key order: keys that are 32-bit integers first, numerically, then the rest as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = intKey(a), y = intKey(b);
        if (x != null && y != null) return Integer.compare(x, y);
        if (x != null || y != null) return x != null ? -1 : 1;
        return a.compareTo(b);
    };

    private final Object lock = new Object();
    private final List<Registration> registrations = new ArrayList<>();
    private Object root;

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, parsePath(path));
    }

    private static final class Registration {
        final List<String> path;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        volatile boolean removed;

        Registration(List<String> path, ValueEventListener valueListener, ChildEventListener childListener) {
            this.path = path;
            this.valueListener = valueListener;
            this.childListener = childListener;
        }
    }

    void addValueListener(List<String> path, ValueEventListener listener, boolean once) {
        Objects.requireNonNull(listener, "listener must not be null");
        synchronized (lock) {
            Registration r = once ? null : register(new Registration(path, listener, null));
            DataSnapshot snapshot = new DataSnapshot(lastKey(path), get(root, path));
            post(r, () -> listener.onDataChange(snapshot));
        }
    }

    void addChildListener(List<String> path, ChildEventListener listener) {
        Objects.requireNonNull(listener, "listener must not be null");
        synchronized (lock) {
            Registration r = register(new Registration(path, null, listener));
            TreeMap<String, Object> children = children(get(root, path));
            for (Map.Entry<String, Object> e : children.entrySet()) {
                DataSnapshot snapshot = new DataSnapshot(e.getKey(), e.getValue());
                String previous = children.lowerKey(e.getKey());
                post(r, () -> listener.onChildAdded(snapshot, previous));
            }
        }
    }

    void removeListener(List<String> path, Object listener) {
        synchronized (lock) {
            for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
                Registration r = it.next();
                if (r.path.equals(path) && (r.valueListener == listener || r.childListener == listener)) {
                    r.removed = true;
                    it.remove();
                }
            }
        }
    }

    private Registration register(Registration r) {
        registrations.add(r);
        return r;
    }

    /** Applies the writes (absolute path to plain value; null deletes) together, then raises events. */
    void write(Map<List<String>, Object> writes) {
        synchronized (lock) {
            Object before = root;
            for (Map.Entry<List<String>, Object> w : writes.entrySet()) {
                root = put(root, w.getKey(), 0, w.getValue());
            }
            for (Registration r : registrations) {
                Object old = get(before, r.path), now = get(root, r.path);
                if (Objects.equals(old, now)) continue;
                if (r.valueListener != null) {
                    DataSnapshot snapshot = new DataSnapshot(lastKey(r.path), now);
                    post(r, () -> r.valueListener.onDataChange(snapshot));
                } else {
                    raiseChildEvents(r, children(old), children(now));
                }
            }
        }
    }

    private static void raiseChildEvents(Registration r, TreeMap<String, Object> old, TreeMap<String, Object> now) {
        ChildEventListener l = r.childListener;
        for (Map.Entry<String, Object> e : old.entrySet()) {
            if (!now.containsKey(e.getKey())) {
                DataSnapshot snapshot = new DataSnapshot(e.getKey(), e.getValue());
                post(r, () -> l.onChildRemoved(snapshot));
            }
        }
        for (boolean added : new boolean[]{true, false}) {
            for (Map.Entry<String, Object> e : now.entrySet()) {
                Object was = old.get(e.getKey());
                if ((was == null) != added || Objects.equals(was, e.getValue())) continue;
                DataSnapshot snapshot = new DataSnapshot(e.getKey(), e.getValue());
                String previous = now.lowerKey(e.getKey());
                if (added) post(r, () -> l.onChildAdded(snapshot, previous));
                else post(r, () -> l.onChildChanged(snapshot, previous));
            }
        }
    }

    /** Runs the event on the main thread unless its registration has been removed by then. */
    private static void post(Registration r, Runnable event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (r == null || !r.removed) event.run();
        });
    }

    // ---- tree helpers (also used by DatabaseReference and DataSnapshot) ----

    static List<String> parsePath(String path) {
        List<String> segments = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) segments.add(s);
        }
        return Collections.unmodifiableList(segments);
    }

    static String lastKey(List<String> path) {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    static Integer intKey(String key) {
        if (!key.matches("-?[1-9][0-9]{0,9}|0")) return null;
        long v = Long.parseLong(key);
        if (v < Integer.MIN_VALUE || v > Integer.MAX_VALUE) return null;
        return (int) v;
    }

    static Object get(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static TreeMap<String, Object> children(Object node) {
        return node instanceof TreeMap ? (TreeMap<String, Object>) node : new TreeMap<>(KEY_ORDER);
    }

    /** A copy of node with value at path (null removes it, and any map left empty). */
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        copy.putAll(children(node));
        Object child = put(copy.get(path.get(i)), path, i + 1, value);
        if (child == null) copy.remove(path.get(i));
        else copy.put(path.get(i), child);
        return copy.isEmpty() ? null : copy;
    }

    /**
     * Converts a value to be written into a node, as the real client does: whole numbers become
     * Long (a number without fraction is read back as Long from the server), other numbers
     * Double, enums their name, lists maps keyed "0", "1"...; objects their public getters and
     * fields. Null values and empty maps are dropped.
     */
    static Object toPlain(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Number) {
            if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
                return ((Number) value).longValue();
            }
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9.0e15 ? (Object) (long) d : (Object) d;
        }
        if (value instanceof Character) throw new DatabaseException("Characters are not supported, please use Strings");
        if (value instanceof Enum) return ((Enum<?>) value).name();
        if (value.getClass().isArray()) throw new DatabaseException("Serializing Arrays is not supported, please use Lists instead");
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (!(e.getKey() instanceof String)) throw new DatabaseException("Maps with non-string keys are not supported");
                putPlain(map, (String) e.getKey(), e.getValue());
            }
        } else if (value instanceof Collection) {
            int i = 0;
            for (Object o : (Collection<?>) value) putPlain(map, String.valueOf(i++), o);
        } else {
            try {
                for (Method m : value.getClass().getMethods()) {
                    String n = m.getName();
                    if (m.getParameterCount() != 0 || Modifier.isStatic(m.getModifiers()) || m.getDeclaringClass() == Object.class) continue;
                    boolean isBoolean = m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class;
                    String prop = n.startsWith("get") && n.length() > 3 ? n.substring(3)
                            : n.startsWith("is") && n.length() > 2 && isBoolean ? n.substring(2) : null;
                    if (prop != null) putPlain(map, DataSnapshot.propertyName(prop), m.invoke(value));
                }
                for (Field f : value.getClass().getFields()) {
                    if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) {
                        putPlain(map, f.getName(), f.get(value));
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Could not serialize " + value.getClass().getName(), e);
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static void putPlain(TreeMap<String, Object> map, String key, Object value) {
        Object plain = toPlain(value);
        if (plain != null) map.put(key, plain);
    }
}
