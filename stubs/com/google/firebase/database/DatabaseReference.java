// Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database), which is not served here.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A location in the shared tree. Writes apply at once and return a completed Task. */
public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path);
    }

    /** A reference to a location below this one; pathString may hold several keys ("a/b/c"). */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, below(pathString));
    }

    /** Replaces the value here; null removes it. */
    public Task<Void> setValue(Object value) {
        Map<List<String>, Object> writes = new LinkedHashMap<>();
        writes.put(path, FirebaseDatabase.toPlain(value));
        database.write(writes);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** Writes each value at its key (a key may be a path "a/b/c"; a null value deletes), all at once. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            writes.put(below(e.getKey()), FirebaseDatabase.toPlain(e.getValue()));
        }
        database.write(writes);
        return Tasks.forResult(null);
    }

    private List<String> below(String pathString) {
        List<String> full = new ArrayList<>(path);
        full.addAll(FirebaseDatabase.parsePath(pathString));
        return Collections.unmodifiableList(full);
    }
}
