// Stand-in for Cloud Firestore's PersistentCacheSettings (small working replacement): the on-disk
// cache's settings, accepted; the in-memory database has no such cache.
package com.google.firebase.firestore;

public final class PersistentCacheSettings {
    private PersistentCacheSettings() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * The size is ignored here; the real builder keeps it as the cache limit.
         */
        public Builder setSizeBytes(long sizeBytes) {
            return this;
        }

        public PersistentCacheSettings build() {
            return new PersistentCacheSettings();
        }
    }
}
