// Stand-in for Cloud Firestore's DocumentReference (small working replacement): one document of
// the in-memory database. update fails on a missing document, as the real one does.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore db;
    private final String collection;
    private final String id;

    DocumentReference(FirebaseFirestore db, String collection, String id) {
        this.db = db;
        this.collection = collection;
        this.id = id;
    }

    String path() {
        return collection + "/" + id;
    }

    public String getId() {
        return id;
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.call(() -> db.snapshot(this));
    }

    public Task<Void> update(Map<String, Object> data) {
        FirebaseFirestore.Write write = db.update(path(), data);
        return Tasks.call(() -> {
            db.commit(Collections.singletonList(write));
            return null;
        });
    }

    public Task<Void> delete() {
        return Tasks.call(() -> {
            db.commit(Collections.singletonList(FirebaseFirestore.delete(path())));
            return null;
        });
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        // The error argument is always null here, while Firestore passes one when a listen fails,
        // for example when permission is denied.
        return db.listen(this, listener);
    }
}
