// Stand-in for Cloud Firestore's FirebaseFirestoreSettings (small working replacement): client
// settings, accepted; the in-memory database needs no cache.
package com.google.firebase.firestore;

public final class FirebaseFirestoreSettings {
    private FirebaseFirestoreSettings() {
    }

    public static final class Builder {
        /**
         * The settings are ignored here; the real builder keeps them for the client.
         */
        public Builder setLocalCacheSettings(PersistentCacheSettings settings) {
            return this;
        }

        public FirebaseFirestoreSettings build() {
            return new FirebaseFirestoreSettings();
        }
    }
}
