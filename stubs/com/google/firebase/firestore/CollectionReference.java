// Stand-in for Cloud Firestore's CollectionReference (small working replacement): a top-level
// collection of the in-memory database.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.Map;

public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore db, String path) {
        super(db, path);
    }

    public DocumentReference document() {
        return document(db.newId());
    }

    public DocumentReference document(String documentPath) {
        // The path is taken as one plain ID here, while Firestore splits a path with '/' into
        // nested collections.
        return new DocumentReference(db, path, documentPath);
    }

    public Task<DocumentReference> add(Map<String, Object> data) {
        DocumentReference ref = document();
        FirebaseFirestore.Write write = FirebaseFirestore.set(ref.path(), data);
        return Tasks.call(() -> {
            db.commit(Collections.singletonList(write));
            return ref;
        });
    }
}
