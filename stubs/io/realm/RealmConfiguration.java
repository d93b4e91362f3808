// Stand-in for Realm's RealmConfiguration (Realm's Java API cannot run off a device). The store
// is in-process, so the configuration only carries its schema version.
package io.realm;

public class RealmConfiguration {

    final long schemaVersion;

    private RealmConfiguration(long schemaVersion) {
        this.schemaVersion = schemaVersion;
    }

    public static class Builder {
        private long schemaVersion;

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(schemaVersion);
        }
    }
}
