/*
 * Serializes work on each named save so that open, commit, discard and delete never overlap on one
 * name. Every open goes through the private open, which either starts the client call at once and
 * marks the name open, or queues the call behind whoever holds the name. Every closing path ends
 * in setClosed, which releases the queued waitForClosed waiters and hands the name to the next
 * queued open. All state lives in the single mOpen map, guarded by the instance lock, and
 * getInstance shares one instance.
 */
package com.games.helper.game;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Keeps track of which save names are open, so that one save is never opened twice at once.
 * An open marks its name open (an open of a name that is already open waits until it is closed);
 * a failed open, commitAndClose, discardAndClose, delete and setClosed mark it closed again. A
 * failed resolveConflict leaves the name open: its caller holds the conflict and calls setClosed.
 */
public class SnapshotCoordinator {
    private static final SnapshotCoordinator INSTANCE = new SnapshotCoordinator();

    /**
     * A name is open while it is a key here. Its queue holds, in order, what waits for it to close:
     * waiters of waitForClosed (TaskCompletionSource) and opens (Runnable, each holds the name).
     */
    private final Map<String, Deque<Object>> mOpen = new HashMap<>();

    private SnapshotCoordinator(){
    }

    public static SnapshotCoordinator getInstance() {
        return INSTANCE;
    }

    /**
     * Done when the name is closed, at once if it is not open.
     */
    public synchronized Task<Result> waitForClosed(String name) {
        TaskCompletionSource<Result> closed = new TaskCompletionSource<>();
        Deque<Object> queue = mOpen.get(name);
        if (queue == null) {
            closed.setResult(null);
        } else {
            queue.add(closed);
        }
        return closed.getTask();
    }

    /**
     * Releases the waiters queued up to the next open, which then holds the name.
     */
    @SuppressWarnings("unchecked")
    public synchronized void setClosed(String name) {
        Deque<Object> queue = mOpen.get(name);
        if (queue == null) {
            return;
        }
        Object next;
        // Items leave the queue in order: each waiter ahead of the next open completes now, and
        // the loop stops at the first Runnable or at null from an empty queue. For example, with a
        // queue of [waiter1, open2, waiter3], waiter1 is released, open2 runs and takes the name,
        // and waiter3 stays queued.
        while ((next = queue.poll()) instanceof TaskCompletionSource) {
            ((TaskCompletionSource<Result>) next).setResult(null);
        }
        if (next == null) {
            // No open was waiting, so the name is now closed; removing the key lets the next open
            // run immediately.
            mOpen.remove(name);
        } else {
            ((Runnable) next).run();
        }
    }

    public Task<SnapshotsClient.DataOrConflict<Snapshot>> open(final SnapshotsClient client, final String name,
                                                              final boolean createIfNotFound) {
        return open(name, () -> client.open(name, createIfNotFound));
    }

    public Task<SnapshotsClient.DataOrConflict<Snapshot>> open(final SnapshotsClient client, final String name,
                                                              final boolean createIfNotFound, final int conflictPolicy) {
        return open(name, () -> client.open(name, createIfNotFound, conflictPolicy));
    }

    public Task<SnapshotsClient.DataOrConflict<Snapshot>> open(final SnapshotsClient client,
                                                              final SnapshotMetadata metadata) {
        // Uses the metadata's unique name as the key, the same key that commit, discard and delete
        // derive from the snapshot or metadata.
        return open(metadata.getUniqueName(), () -> client.open(metadata));
    }

    public Task<SnapshotMetadata> commitAndClose(SnapshotsClient client, Snapshot snapshot,
                                                 SnapshotMetadataChange change) {
        return closeWhenDone(snapshot.getMetadata().getUniqueName(), client.commitAndClose(snapshot, change));
    }

    public Task<Void> discardAndClose(SnapshotsClient client, Snapshot snapshot) {
        return closeWhenDone(snapshot.getMetadata().getUniqueName(), client.discardAndClose(snapshot));
    }

    /**
     * The name stays open: a resolved snapshot or a new conflict comes back open.
     */
    public Task<SnapshotsClient.DataOrConflict<Snapshot>> resolveConflict(SnapshotsClient client, String conflictId,
                                                                         Snapshot snapshot) {
        return client.resolveConflict(conflictId, snapshot);
    }

    public Task<String> delete(SnapshotsClient client, SnapshotMetadata metadata) {
        return closeWhenDone(metadata.getUniqueName(), client.delete(metadata));
    }

    /**
     * Marks the name open and runs the open now, or once the name is closed. A failed open marks it
     * closed again.
     */
    private synchronized <T> Task<T> open(final String name, final Supplier<Task<T>> call) {
        final TaskCompletionSource<T> opened = new TaskCompletionSource<>();
        // The call is wrapped but not started here. If the client call fails, setClosed frees the
        // name for the next queued open before the caller sees the exception.
        Runnable run = () -> call.get().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                opened.setResult(task.getResult());
            } else {
                setClosed(name);
                opened.setException(task.getException());
            }
        });
        Deque<Object> queue = mOpen.get(name);
        // Free name: mark it open with an empty queue and start the call while still holding the
        // lock, so no other open can slip in between.
        if (queue == null) {
            mOpen.put(name, new ArrayDeque<>());
            run.run();
        } else {
            // Busy name: the call waits in the queue until setClosed reaches it.
            queue.add(run);
        }
        return opened.getTask();
    }

    /**
     * Marks the name closed when the task is done, before the caller's listeners run.
     */
    private <T> Task<T> closeWhenDone(final String name, Task<T> task) {
        return task.addOnCompleteListener(t -> setClosed(name));
    }
}
