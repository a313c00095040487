// Stands in for Realm's RealmResults (io.realm): Realm's native library cannot load on the JVM; results are a list of the matching stored objects.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * The objects a query matched, in insertion order. Unlike Realm's live results, this is a snapshot
 * taken when findAll() ran.
 */
public class RealmResults<E> extends AbstractList<E> {

    private final List<E> items;

    RealmResults(List<E> items) {
        this.items = new ArrayList<>(items);
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }
}
