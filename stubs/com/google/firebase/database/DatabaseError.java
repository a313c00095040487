// Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database), which is not served here.
package com.google.firebase.database;

/** An error reported to onCancelled. The in-process tree never refuses a read, so none is raised. */
public class DatabaseError {
}
