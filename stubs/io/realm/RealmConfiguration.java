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
    private final boolean deleteRealmIfMigrationNeeded;

    private RealmConfiguration(String path, boolean deleteRealmIfMigrationNeeded) {
        this.path = path;
        this.deleteRealmIfMigrationNeeded = deleteRealmIfMigrationNeeded;
    }

    String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return "RealmConfiguration{path=" + path + ", deleteRealmIfMigrationNeeded="
                + deleteRealmIfMigrationNeeded + "}";
    }

    public static class Builder {
        private final File directory;
        private boolean deleteRealmIfMigrationNeeded;

        /** As in Realm, Realm.init(Context) must have been called first. */
        public Builder() {
            Context context = Realm.applicationContext();
            if (context == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
            }
            directory = context.getFilesDir();
        }

        /**
         * Recorded only: an in-memory store has no schema on disk, so there is never a migration
         * to run.
         */
        public Builder deleteRealmIfMigrationNeeded() {
            deleteRealmIfMigrationNeeded = true;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(directory, DEFAULT_REALM_NAME).getAbsolutePath(),
                    deleteRealmIfMigrationNeeded);
        }
    }
}
