// Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database), which is not served here.
package com.google.firebase.database;

/** Receives the children of a location: existing ones on attach, then added/changed/removed events. */
public interface ChildEventListener {
    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError error);
}
