// Stand-in for Cloud Firestore's FirebaseFirestoreSettings (small working replacement): client
// settings; the in-memory database keeps them but needs no cache.
package com.google.firebase.firestore;

public final class FirebaseFirestoreSettings {
    private final PersistentCacheSettings cacheSettings;

    private FirebaseFirestoreSettings(PersistentCacheSettings cacheSettings) {
        this.cacheSettings = cacheSettings;
    }

    public static final class Builder {
        private PersistentCacheSettings cacheSettings;

        public Builder setLocalCacheSettings(PersistentCacheSettings settings) {
            cacheSettings = settings;
            return this;
        }

        public FirebaseFirestoreSettings build() {
            return new FirebaseFirestoreSettings(cacheSettings);
        }
    }
}
