// Stand-in for Cloud Firestore's Query (small working replacement): filters, orders and limits
// the documents of a collection of the in-memory database. Like the real service, ordering on a
// field leaves out documents without it; ties and unordered results go by document id.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore db;
    final String path;
    private final Filter filter;
    private final List<String> orderFields;
    private final Comparator<QueryDocumentSnapshot> order;
    private final long limit;

    Query(FirebaseFirestore db, String path) {
        this(db, path, null, new ArrayList<>(), null, -1);
    }

    private Query(FirebaseFirestore db, String path, Filter filter, List<String> orderFields,
                  Comparator<QueryDocumentSnapshot> order, long limit) {
        this.db = db;
        this.path = path;
        this.filter = filter;
        this.orderFields = orderFields;
        this.order = order;
        this.limit = limit;
    }

    public Query where(Filter filter) {
        Filter all = this.filter == null ? filter : Filter.and(this.filter, filter);
        return new Query(db, path, all, orderFields, order, limit);
    }

    public Query orderBy(String field, Direction direction) {
        Comparator<QueryDocumentSnapshot> c = (a, b) -> Filter.compare(a.get(field), b.get(field));
        if (direction == Direction.DESCENDING) c = c.reversed();
        List<String> fields = new ArrayList<>(orderFields);
        fields.add(field);
        return new Query(db, path, filter, fields, order == null ? c : order.thenComparing(c), limit);
    }

    /**
     * This stub accepts any value, and a negative one means no limit; the real Query throws
     * IllegalArgumentException unless the limit is positive.
     */
    public Query limit(long limit) {
        return new Query(db, path, filter, orderFields, order, limit);
    }

    public Task<QuerySnapshot> get() {
        return Tasks.call(() -> {
            List<QueryDocumentSnapshot> found = new ArrayList<>();
            for (QueryDocumentSnapshot doc : db.documents(path)) {
                boolean ordered = true;
                for (String field : orderFields) ordered &= doc.contains(field);
                if (ordered && (filter == null || filter.matches(doc))) found.add(doc);
            }
            if (order != null) found.sort(order);
            if (limit >= 0 && found.size() > limit) found = new ArrayList<>(found.subList(0, (int) limit));
            return new QuerySnapshot(found);
        });
    }
}
