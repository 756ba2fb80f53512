// Stand-in for Cloud Firestore's WriteBatch (small working replacement): deletes applied together
// on commit.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class WriteBatch {
    private final FirebaseFirestore db;
    private final List<FirebaseFirestore.Write> writes = new ArrayList<>();

    WriteBatch(FirebaseFirestore db) {
        this.db = db;
    }

    public WriteBatch delete(DocumentReference documentRef) {
        writes.add(FirebaseFirestore.delete(documentRef.path()));
        return this;
    }

    /**
     * This stub allows a second commit and later deletes; the real batch throws
     * IllegalStateException once committed.
     */
    public Task<Void> commit() {
        List<FirebaseFirestore.Write> all = new ArrayList<>(writes);
        return Tasks.call(() -> {
            db.commit(all);
            return null;
        });
    }
}
