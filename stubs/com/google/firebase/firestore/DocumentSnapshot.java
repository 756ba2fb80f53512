// Stand-in for Cloud Firestore's DocumentSnapshot (small working replacement): a document's data
// as read at one moment (no data when the document does not exist).
package com.google.firebase.firestore;

import androidx.annotation.Nullable;

import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, @Nullable Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return id;
    }

    /** A fresh mutable copy of the fields, or null when the document does not exist. */
    @Nullable
    public Map<String, Object> getData() {
        return FirebaseFirestore.copy(data);
    }

    @Nullable
    public Object get(String field) {
        // A dotted name is one literal key here, while Firestore reads it as a path into nested
        // maps.
        return data == null ? null : FirebaseFirestore.copy(data.get(field));
    }

    @Nullable
    public Long getLong(String field) {
        Number n = (Number) get(field);
        return n == null ? null : n.longValue();
    }

    public boolean contains(String field) {
        return data != null && data.containsKey(field);
    }
}
