package io.realm;

/**
 * Stand-in for Realm Java's io.realm.RealmConfiguration: the file name under getFilesDir() and
 * whether stored data whose model fields changed is dropped (instead of failing).
 */
public class RealmConfiguration {

    private final String name;
    private final boolean deleteRealmIfMigrationNeeded;

    private RealmConfiguration(Builder builder) {
        name = builder.name;
        deleteRealmIfMigrationNeeded = builder.deleteRealmIfMigrationNeeded;
    }

    String getRealmFileName() {
        return name;
    }

    boolean shouldDeleteRealmIfMigrationNeeded() {
        return deleteRealmIfMigrationNeeded;
    }

    /**
     * Unlike Realm's Builder, this one offers only a file name and deleteRealmIfMigrationNeeded,
     * with no schema version, migration or encryption key.
     */
    public static class Builder {
        private String name = "default.realm";
        private boolean deleteRealmIfMigrationNeeded;

        public Builder name(String filename) {
            if (filename == null || filename.isEmpty()) throw new IllegalArgumentException("A non-empty filename must be provided");
            name = filename;
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            deleteRealmIfMigrationNeeded = true;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
