// Stand-in for Play Games' SnapshotMetadata (what names a save; plain stand-in).
package com.google.android.gms.games.snapshot;

public interface SnapshotMetadata {
    String getUniqueName();

    SnapshotMetadata freeze();
}
