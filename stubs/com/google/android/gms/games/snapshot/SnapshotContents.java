// Stand-in for Play Games' SnapshotContents (the bytes of an open save; plain stand-in).
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public interface SnapshotContents {
    byte[] readFully() throws IOException;

    boolean writeBytes(byte[] content);
}
