// Stands in for Realm's RealmConfiguration (io.realm): Realm's native library cannot load on the JVM; the store is kept in memory.
package io.realm;

import android.content.Context;

import java.io.File;

/**
 * Names the Realm "file" (default.realm in the app's files directory). The stand-in keeps one
 * in-memory store per path, shared by the whole process; nothing is written to disk.
 */
public class RealmConfiguration {

    private static final String DEFAULT_REALM_NAME = "default.realm";

    private final String path;

    private RealmConfiguration(String path) {
        this.path = path;
    }

    String getPath() {
        return path;
    }

    public static class Builder {
        private final File directory;

        /** As in Realm, Realm.init(Context) must have been called first. */
        public Builder() {
            Context context = Realm.applicationContext();
            if (context == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
            }
            directory = context.getFilesDir();
        }

        /**
         * Nothing to do: an in-memory store has no schema on disk, so there is never a migration
         * to run.
         */
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(directory, DEFAULT_REALM_NAME).getAbsolutePath());
        }
    }
}
