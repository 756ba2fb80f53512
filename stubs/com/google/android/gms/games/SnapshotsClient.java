// Stand-in for Play Games' SnapshotsClient (cloud saves; sign-in service, plain stand-in): saves
// are kept in memory by name. A test may stage a conflicting copy: the next open of a stored save
// then meets it, and resolving the conflict stores the chosen copy and clears the staged one.
package com.google.android.gms.games;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SnapshotsClient {
    /** Test switch: the contents of a conflicting copy (e.g. from another device) of a stored save. */
    public static String stagedConflict;

    /**
     * This is private here, while the public SnapshotsClient exposes RESOLUTION_POLICY_MANUAL to
     * callers.
     */
    private static final int RESOLUTION_POLICY_MANUAL = -1;
    public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;
    private final Map<String, byte[]> saves = new HashMap<>();
    private final Map<String, String> conflicts = new HashMap<>(); // conflict id -> save name

    SnapshotsClient() {
    }

    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound) {
        return open(fileName, createIfNotFound, RESOLUTION_POLICY_MANUAL);
    }

    public Task<DataOrConflict<Snapshot>> open(SnapshotMetadata metadata) {
        return open(metadata.getUniqueName(), false);
    }

    /** Any policy but manual keeps the most recent copy, which is the staged one. */
    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound, int conflictPolicy) {
        return Tasks.call(() -> {
            byte[] stored = saves.get(fileName);
            if (stored == null) {
                if (!createIfNotFound) throw new IllegalStateException("No save named " + fileName);
                saves.put(fileName, new byte[0]);
                return new DataOrConflict<>(new Copy(fileName, new byte[0]), null);
            }
            if (stagedConflict == null) return new DataOrConflict<>(new Copy(fileName, stored), null);
            byte[] staged = stagedConflict.getBytes(StandardCharsets.UTF_8);
            if (conflictPolicy != RESOLUTION_POLICY_MANUAL) {
                store(fileName, staged);
                return new DataOrConflict<>(new Copy(fileName, staged), null);
            }
            String id = UUID.randomUUID().toString();
            conflicts.put(id, fileName);
            return new DataOrConflict<Snapshot>(null,
                    new SnapshotConflict(new Copy(fileName, stored), new Copy(fileName, staged), id));
        });
    }

    /**
     * The change is ignored here, so its description is never kept, unlike Play Games, which
     * stores it with the save.
     */
    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        return Tasks.call(() -> {
            Copy copy = (Copy) snapshot;
            saves.put(copy.name, copy.data);
            return copy;
        });
    }

    /** Nothing opened is kept, so discarding only completes. */
    public Task<Void> discardAndClose(Snapshot snapshot) {
        return Tasks.call(() -> null);
    }

    public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot) {
        return Tasks.call(() -> {
            String name = conflicts.remove(conflictId);
            if (name == null) throw new IllegalStateException("No conflict " + conflictId);
            Copy chosen = (Copy) snapshot;
            store(name, chosen.data);
            return new DataOrConflict<>(new Copy(name, chosen.data), null);
        });
    }

    public Task<String> delete(SnapshotMetadata metadata) {
        return Tasks.call(() -> {
            String name = metadata.getUniqueName();
            if (saves.remove(name) == null) throw new IllegalStateException("No save named " + name);
            return name;
        });
    }

    private void store(String name, byte[] data) {
        saves.put(name, data);
        stagedConflict = null;
    }

    public static class DataOrConflict<T> {
        private final T data;
        private final SnapshotConflict conflict;

        DataOrConflict(T data, SnapshotConflict conflict) {
            this.data = data;
            this.conflict = conflict;
        }

        public boolean isConflict() {
            return conflict != null;
        }

        public T getData() {
            return data;
        }

        public SnapshotConflict getConflict() {
            return conflict;
        }
    }

    public static class SnapshotConflict {
        private final Snapshot snapshot;
        private final Snapshot conflicting;
        private final String conflictId;

        SnapshotConflict(Snapshot snapshot, Snapshot conflicting, String conflictId) {
            this.snapshot = snapshot;
            this.conflicting = conflicting;
            this.conflictId = conflictId;
        }

        public Snapshot getSnapshot() {
            return snapshot;
        }

        public Snapshot getConflictingSnapshot() {
            return conflicting;
        }

        public String getConflictId() {
            return conflictId;
        }
    }

    /** An open save: its name, and its bytes as read or written since the open. */
    private static final class Copy implements Snapshot, SnapshotMetadata, SnapshotContents {
        private final String name;
        private byte[] data;

        Copy(String name, byte[] data) {
            this.name = name;
            this.data = data;
        }

        @Override
        public SnapshotMetadata getMetadata() {
            return this;
        }

        @Override
        public SnapshotContents getSnapshotContents() {
            return this;
        }

        @Override
        public String getUniqueName() {
            return name;
        }

        @Override
        public SnapshotMetadata freeze() {
            return new Copy(name, data);
        }

        @Override
        public byte[] readFully() {
            return data.clone();
        }

        @Override
        public boolean writeBytes(byte[] content) {
            data = content.clone();
            return true;
        }
    }
}
