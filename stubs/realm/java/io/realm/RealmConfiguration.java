// Stand-in: a small working replacement of Realm's RealmConfiguration for running this app on a JVM.
// The in-memory store has no file and no schema, so the settings are accepted and not used.
package io.realm;

public class RealmConfiguration {

    public static class Builder {

        public Builder name(String name) {
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
