// Stands in for Realm's RealmQuery (io.realm): Realm's native library cannot load on the JVM; conditions are checked by reflection on the model's fields.
package io.realm;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Conditions are ANDed, as in Realm. A field name the model does not declare throws
 * IllegalArgumentException when the condition is added, as Realm does.
 */
public class RealmQuery<E extends RealmObject> {

    private interface Condition {
        boolean matches(Object row) throws IllegalAccessException;
    }

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Condition> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        final Field field = stringField(fieldName);
        conditions.add(row -> Objects.equals(field.get(row), value));
        return this;
    }

    public RealmQuery<E> beginsWith(String fieldName, String value) {
        final Field field = stringField(fieldName);
        conditions.add(row -> {
            Object current = field.get(row);
            return current != null && value != null && ((String) current).startsWith(value);
        });
        return this;
    }

    /**
     * Neither count() nor findAll() checks that the realm is still open, unlike Realm, which
     * checks at the start of each; this stub checks only when equalTo or beginsWith adds a
     * condition.
     */
    public long count() {
        return matching().size();
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(matching());
    }

    private List<E> matching() {
        List<E> result = new ArrayList<>();
        for (E row : realm.rows(clazz)) {
            if (matchesAll(row)) {
                result.add(row);
            }
        }
        return result;
    }

    private boolean matchesAll(Object row) {
        try {
            for (Condition condition : conditions) {
                if (!condition.matches(row)) {
                    return false;
                }
            }
            return true;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private Field stringField(String fieldName) {
        realm.checkIfValid();
        Field field = Realm.findField(clazz, fieldName);
        if (field == null) {
            throw new IllegalArgumentException(String.format(
                    "Invalid query: field '%s' not found in class '%s'.", fieldName, clazz.getSimpleName()));
        }
        if (field.getType() != String.class) {
            throw new IllegalArgumentException(String.format(
                    "Field '%s': type mismatch. Was STRING, expected %s.", fieldName, field.getType().getSimpleName()));
        }
        return field;
    }

    static boolean isStored(Field field) {
        int modifiers = field.getModifiers();
        return !Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers);
    }
}
