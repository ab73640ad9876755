package io.realm;

import java.io.File;

/**
 * Stand-in for Realm's RealmConfiguration: names the in-memory store, which is kept per files
 * directory of the context given to Realm.init (so each test application starts empty).
 */
public class RealmConfiguration {
    final String path;

    RealmConfiguration(String path) {
        this.path = path;
    }

    public static class Builder {
        private final File dir = Realm.context.getFilesDir();

        public Builder() {
        }

        /** Nothing to migrate in memory. */
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(dir, "default.realm").getPath());
        }
    }
}
