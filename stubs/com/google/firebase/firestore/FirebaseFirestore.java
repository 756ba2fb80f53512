// Stand-in for Cloud Firestore's FirebaseFirestore (small working replacement): an in-memory
// database, one per process. Documents are maps kept by path "collection/id"; whole numbers are
// kept as Long like the real service. Reads and writes run later on the main looper, in call
// order, and their tasks complete there. Document listeners get the current state at once and
// then each change, until removed.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static FirebaseFirestore instance;
    private final Random random = new Random();
    private final TreeMap<String, Map<String, Object>> docs = new TreeMap<>();
    private final Map<String, List<Registration>> listeners = new HashMap<>();

    /** One write of a transaction, batch or single call, applied to the changes of one commit. */
    interface Write {
        void to(Map<String, Map<String, Object>> changes) throws FirebaseFirestoreException;
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    /** Accepted; the in-memory database has no cache to configure. */
    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    public WriteBatch batch() {
        return new WriteBatch(this);
    }

    public <TResult> Task<TResult> runTransaction(Transaction.Function<TResult> updateFunction) {
        return Tasks.call(() -> {
            Transaction transaction = new Transaction(this);
            // The function runs once here, while Firestore may run it again after contention.
            TResult result = updateFunction.apply(transaction);
            commit(transaction.writes);
            return result;
        });
    }

    synchronized String newId() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) id.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
        return id.toString();
    }

    synchronized DocumentSnapshot snapshot(DocumentReference ref) {
        return new DocumentSnapshot(ref.getId(), docs.get(ref.path()));
    }

    /** Documents of a top-level collection in id order ('0' follows '/', so the range is "path/..."). */
    synchronized List<QueryDocumentSnapshot> documents(String collectionPath) {
        List<QueryDocumentSnapshot> list = new ArrayList<>();
        String prefix = collectionPath + "/";
        for (Map.Entry<String, Map<String, Object>> e : docs.subMap(prefix, collectionPath + "0").entrySet()) {
            list.add(new QueryDocumentSnapshot(e.getKey().substring(prefix.length()), e.getValue()));
        }
        return list;
    }

    static Write set(String path, Map<String, Object> data) {
        Map<String, Object> copy = copy(data);
        return changes -> changes.put(path, copy);
    }

    Write update(String path, Map<String, Object> fields) {
        Map<String, Object> copy = copy(fields);
        return changes -> {
            Map<String, Object> base = changes.containsKey(path) ? changes.get(path) : docs.get(path);
            if (base == null) {
                throw new FirebaseFirestoreException("No document to update: " + path,
                        FirebaseFirestoreException.Code.NOT_FOUND);
            }
            Map<String, Object> merged = new HashMap<>(base);
            // Keys are put at top level as given here, while Firestore treats dotted keys as paths
            // into nested maps and applies FieldValue sentinels such as increments and deletes.
            merged.putAll(copy);
            changes.put(path, merged);
        };
    }

    static Write delete(String path) {
        return changes -> changes.put(path, null);
    }

    /** Applies all writes or none, then tells the listeners of each document that changed. */
    synchronized void commit(List<Write> writes) throws FirebaseFirestoreException {
        Map<String, Map<String, Object>> changes = new LinkedHashMap<>();
        for (Write w : writes) w.to(changes);
        for (Map.Entry<String, Map<String, Object>> e : changes.entrySet()) {
            String path = e.getKey();
            Map<String, Object> old = e.getValue() == null ? docs.remove(path) : docs.put(path, e.getValue());
            if (Objects.equals(old, e.getValue()) || !listeners.containsKey(path)) continue;
            DocumentSnapshot now = new DocumentSnapshot(path.substring(path.indexOf('/') + 1), e.getValue());
            for (Registration r : listeners.get(path)) r.post(now);
        }
    }

    synchronized ListenerRegistration listen(DocumentReference ref, EventListener<DocumentSnapshot> listener) {
        Registration r = new Registration(ref.path(), listener);
        listeners.computeIfAbsent(ref.path(), k -> new ArrayList<>()).add(r);
        r.post(snapshot(ref));
        return r;
    }

    /** A fresh copy with whole numbers as Long and floats as Double, nested maps and lists too. */
    @SuppressWarnings("unchecked")
    static <T> T copy(T value) {
        Object v = value;
        if (v instanceof Map) {
            Map<String, Object> m = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) m.put(String.valueOf(e.getKey()), copy(e.getValue()));
            v = m;
        } else if (v instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object o : (List<?>) v) l.add(copy(o));
            v = l;
        } else if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
            v = ((Number) v).longValue();
        } else if (v instanceof Float) {
            v = ((Float) v).doubleValue();
        }
        // Other objects pass through unchanged here, while Firestore maps a custom object to a
        // nested map of its properties.
        return (T) v;
    }

    private class Registration implements ListenerRegistration {
        private final String path;
        private final EventListener<DocumentSnapshot> listener;
        private boolean active = true;

        Registration(String path, EventListener<DocumentSnapshot> listener) {
            this.path = path;
            this.listener = listener;
        }

        void post(DocumentSnapshot snapshot) {
            MAIN.post(() -> {
                if (active) listener.onEvent(snapshot, null);
            });
        }

        @Override
        public void remove() {
            synchronized (FirebaseFirestore.this) {
                active = false;
                List<Registration> list = listeners.get(path);
                if (list != null) list.remove(this);
            }
        }
    }
}
