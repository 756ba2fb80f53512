// Stand-in for Cloud Firestore's PersistentCacheSettings (small working replacement): the size of
// the on-disk cache, kept as given.
package com.google.firebase.firestore;

public final class PersistentCacheSettings {
    private final long sizeBytes;

    private PersistentCacheSettings(long sizeBytes) {
        this.sizeBytes = sizeBytes;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private long sizeBytes = 100 * 1024 * 1024L;

        public Builder setSizeBytes(long sizeBytes) {
            this.sizeBytes = sizeBytes;
            return this;
        }

        public PersistentCacheSettings build() {
            return new PersistentCacheSettings(sizeBytes);
        }
    }
}
