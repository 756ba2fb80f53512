// Stand-in for Cloud Firestore's Filter (small working replacement): conditions on a document's
// fields. Numbers compare by value whatever their boxed type; a missing field matches nothing.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class Filter {
    private final Predicate<DocumentSnapshot> test;

    private Filter(Predicate<DocumentSnapshot> test) {
        this.test = test;
    }

    boolean matches(DocumentSnapshot doc) {
        return test.test(doc);
    }

    public static Filter equalTo(String field, Object value) {
        return on(field, v -> same(v, value));
    }

    public static Filter greaterThanOrEqualTo(String field, Object value) {
        return on(field, v -> comparable(v, value) && compare(v, value) >= 0);
    }

    public static Filter lessThan(String field, Object value) {
        return on(field, v -> comparable(v, value) && compare(v, value) < 0);
    }

    /** The values are read now, as the real client does (the caller may clear its list afterwards). */
    public static Filter inArray(String field, List<? extends Object> values) {
        // No limit on the list's length is checked here, unlike Firestore, which rejects a query
        // with too many values.
        List<Object> copy = new ArrayList<>(values);
        return on(field, v -> copy.stream().anyMatch(x -> same(v, x)));
    }

    public static Filter and(Filter... filters) {
        return new Filter(doc -> {
            for (Filter f : filters) if (!f.matches(doc)) return false;
            return true;
        });
    }

    public static Filter or(Filter... filters) {
        return new Filter(doc -> {
            for (Filter f : filters) if (f.matches(doc)) return true;
            return false;
        });
    }

    private static Filter on(String field, Predicate<Object> test) {
        return new Filter(doc -> doc.contains(field) && test.test(doc.get(field)));
    }

    private static boolean comparable(Object a, Object b) {
        return a instanceof Number && b instanceof Number || a instanceof String && b instanceof String
                || a instanceof Boolean && b instanceof Boolean;
    }

    private static boolean same(Object a, Object b) {
        return comparable(a, b) ? compare(a, b) == 0 : Objects.equals(a, b);
    }

    /** Order of two values of one kind (numbers by value); values of other kinds count as equal. */
    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        if (!comparable(a, b)) return 0;
        // Strings order by UTF-16 units here, while Firestore orders them by UTF-8 bytes, which
        // differs for some characters outside the basic plane.
        if (!(a instanceof Number)) return ((Comparable<Object>) a).compareTo(b);
        Number x = (Number) a, y = (Number) b;
        boolean whole = !(x instanceof Double || x instanceof Float || y instanceof Double || y instanceof Float);
        return whole ? Long.compare(x.longValue(), y.longValue()) : Double.compare(x.doubleValue(), y.doubleValue());
    }
}
