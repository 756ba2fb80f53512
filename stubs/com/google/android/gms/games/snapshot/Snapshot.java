// Stand-in for Play Games' Snapshot (a cloud save; sign-in service, plain stand-in).
package com.google.android.gms.games.snapshot;

public interface Snapshot {
    SnapshotMetadata getMetadata();

    SnapshotContents getSnapshotContents();
}
