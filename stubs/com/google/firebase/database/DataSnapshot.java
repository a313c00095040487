// Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database), which is not served here.
package com.google.firebase.database;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The data at one location when it was read. It holds a tree node that is never changed, and
 * getValue hands out fresh copies, so later writes and callers' changes do not reach it.
 */
public class DataSnapshot {
    private final String key;
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    /** The data below this location at path ("a" or "a/b"); it need not exist. */
    public DataSnapshot child(String path) {
        // This stub does not check the path and only splits it on "/", while the real client
        // throws DatabaseException for a path holding ".", "#", "$", "[" or "]".
        List<String> segments = FirebaseDatabase.parsePath(path);
        String childKey = segments.isEmpty() ? key : FirebaseDatabase.lastKey(segments);
        return new DataSnapshot(childKey, FirebaseDatabase.get(node, segments));
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public boolean exists() {
        return node != null;
    }

    /** The immediate children, in Firebase key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
            }
        }
        return children;
    }

    public String getKey() {
        return key;
    }

    /**
     * The value as String, Long, Double, Boolean, Map&lt;String, Object&gt; or, when the keys are
     * mostly the integers 0..n, List&lt;Object&gt;; null if there is no data.
     */
    public Object getValue() {
        return toJava(node);
    }

    /** The value converted to valueType: a primitive wrapper, String, Map, List, enum, or a class. */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) convert(node, valueType);
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + node + " }";
    }

    private static Object toJava(Object node) {
        if (!(node instanceof Map)) return node;
        Map<?, ?> map = (Map<?, ?>) node;
        int max = -1;
        for (Object k : map.keySet()) {
            Integer i = FirebaseDatabase.intKey((String) k);
            if (i == null || i < 0) {
                max = Integer.MAX_VALUE;
                break;
            }
            max = Math.max(max, i);
        }
        if (max < 2 * map.size()) {
            List<Object> list = new ArrayList<>(Collections.nCopies(max + 1, null));
            for (Map.Entry<?, ?> e : map.entrySet()) list.set(Integer.parseInt((String) e.getKey()), toJava(e.getValue()));
            return list;
        }
        Map<String, Object> copy = new HashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) copy.put((String) e.getKey(), toJava(e.getValue()));
        return copy;
    }

    /** Converts a node (or a part of one) to type, with the real client's rules. */
    private static Object convert(Object value, Type type) {
        if (value == null) return null;
        Type[] args = null;
        if (type instanceof ParameterizedType) {
            args = ((ParameterizedType) type).getActualTypeArguments();
            type = ((ParameterizedType) type).getRawType();
        }
        if (!(type instanceof Class) || type == Object.class) return toJava(value);
        Class<?> c = (Class<?>) type;
        if (c == String.class || c == Boolean.class || c == boolean.class) {
            Class<?> want = c == String.class ? String.class : Boolean.class;
            if (want.isInstance(value)) return value;
            throw cannotConvert(value, c);
        }
        if (c.isPrimitive() || Number.class.isAssignableFrom(c)) {
            if (!(value instanceof Number)) throw cannotConvert(value, c);
            Number n = (Number) value;
            if (c == Integer.class || c == int.class) {
                if (n.doubleValue() < Integer.MIN_VALUE || n.doubleValue() > Integer.MAX_VALUE) {
                    throw new DatabaseException("Numeric value out of 32-bit integer range: " + n);
                }
                return n.intValue();
            }
            if (c == Long.class || c == long.class) return n.longValue();
            // This stub turns a Long into a double with no check; the real client throws when the
            // long would lose precision as a double.
            if (c == Double.class || c == double.class) return n.doubleValue();
            if (c == Float.class || c == float.class) return n.floatValue();
            throw new DatabaseException("Deserializing values to " + c.getSimpleName() + " is not supported");
        }
        // This stub accepts raw Map and List classes. The real client throws DatabaseException for
        // any class with type parameters and asks for a GenericTypeIndicator instead.
        if (Map.class.isAssignableFrom(c)) {
            if (!(value instanceof Map)) throw cannotConvert(value, c);
            Map<String, Object> out = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                out.put((String) e.getKey(), convert(e.getValue(), args == null ? Object.class : args[1]));
            }
            return out;
        }
        if (List.class.isAssignableFrom(c) || c == Collection.class) {
            Object plain = toJava(value);
            if (!(plain instanceof List)) throw new DatabaseException("Expected a List while deserializing, but got a " + plain.getClass());
            List<Object> out = new ArrayList<>();
            for (Object o : (List<?>) plain) out.add(convert(o, args == null ? Object.class : args[0]));
            return out;
        }
        if (c.isEnum()) {
            if (!(value instanceof String)) throw cannotConvert(value, c);
            for (Object constant : c.getEnumConstants()) {
                if (((Enum<?>) constant).name().equals(value)) return constant;
            }
            throw new DatabaseException("Could not find enum value of " + c.getName() + " for value \"" + value + "\"");
        }
        if (c.isArray()) throw new DatabaseException("Converting to Arrays is not supported, please use Lists instead");
        if (!(value instanceof Map)) throw cannotConvert(value, c);
        return toBean((Map<?, ?>) value, c);
    }

    /** Fills a new instance through public setters (setFoo for key "foo") or public fields named like the keys. */
    private static Object toBean(Map<?, ?> map, Class<?> c) {
        try {
            Constructor<?> constructor = c.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Map.Entry<?, ?> e : map.entrySet()) {
                String name = (String) e.getKey();
                Method setter = null;
                // This stub matches keys only by names derived from setters and public fields. It
                // ignores annotations such as @PropertyName, @Exclude and @ThrowOnExtraProperties,
                // which the real mapper honors.
                for (Method m : c.getMethods()) {
                    if (m.getName().startsWith("set") && m.getName().length() > 3 && m.getParameterCount() == 1
                            && !Modifier.isStatic(m.getModifiers()) && propertyName(m.getName().substring(3)).equals(name)) {
                        setter = m;
                    }
                }
                Field field = null;
                for (Field f : c.getFields()) {
                    if (f.getName().equals(name) && !Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) field = f;
                }
                if (setter != null) {
                    setter.invoke(bean, convert(e.getValue(), setter.getGenericParameterTypes()[0]));
                } else if (field != null) {
                    field.set(bean, convert(e.getValue(), field.getGenericType()));
                } else {
                    Log.w("ClassMapper", "No setter/field for " + name + " found on class " + c.getName());
                }
            }
            return bean;
        } catch (NoSuchMethodException e) {
            throw new DatabaseException("Class " + c.getName() + " does not define a no-argument constructor.");
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not deserialize object of " + c.getName(), e);
        }
    }

    /** "Latitude" -> "latitude", "URL" -> "url": the leading capitals lowered, as the real mapper does. */
    static String propertyName(String name) {
        char[] chars = name.toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) chars[i] = Character.toLowerCase(chars[i]);
        return new String(chars);
    }

    private static DatabaseException cannotConvert(Object value, Class<?> c) {
        return new DatabaseException("Can't convert object of type " + value.getClass().getName() + " to type " + c.getName());
    }
}
