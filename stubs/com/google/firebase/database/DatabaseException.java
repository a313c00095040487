// Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database), which is not served here.
package com.google.firebase.database;

/** Thrown, as by the real client, when a value cannot be written or converted. */
public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
