// Stand-in for Play Games' SnapshotMetadataChange (metadata to commit with a save; plain stand-in).
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataChange {
    private final String description;

    private SnapshotMetadataChange(String description) {
        this.description = description;
    }

    /**
     * Sets a description only, unlike the public builder, which also sets playtime, progress and
     * cover image.
     */
    public static final class Builder {
        private String description;

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange(description);
        }
    }
}
