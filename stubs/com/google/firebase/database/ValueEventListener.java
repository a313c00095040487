// Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database), which is not served here.
package com.google.firebase.database;

/** Receives the value at a location: once on attach, then after each change. */
public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
