// Stand-in for Realm's RealmQuery (Realm's Java API cannot run off a device): filters and sorts
// narrow this query in place; findAll gives live results.
package io.realm;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {

    private final Class<E> clazz;
    private final List<Predicate<Object>> filters = new ArrayList<>();
    private Comparator<Object> order;

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String field, Object value) {
        filters.add(o -> Objects.equals(Realm.Store.get(o, field), value));
        return this;
    }

    public RealmQuery<E> contains(String field, String value, Case casing) {
        filters.add(o -> {
            Object actual = Realm.Store.get(o, field);
            if (actual == null) {
                return false;
            }
            // Case.INSENSITIVE here lowercases any Unicode text in the root locale, whereas Realm
            // folds case only for Latin characters, so text in other scripts can match here and
            // not on a device.
            return casing == Case.INSENSITIVE
                    ? actual.toString().toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT))
                    : actual.toString().contains(value);
        });
        return this;
    }

    public RealmQuery<E> sort(String field) {
        return sort(new String[]{field}, new Sort[]{Sort.ASCENDING});
    }

    public RealmQuery<E> sort(String field, Sort sort) {
        return sort(new String[]{field}, new Sort[]{sort});
    }

    public RealmQuery<E> sort(String field1, Sort sort1, String field2, Sort sort2) {
        return sort(new String[]{field1, field2}, new Sort[]{sort1, sort2});
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmQuery<E> sort(String[] fields, Sort[] sorts) {
        Comparator<Object> comparator = null;
        // The lengths of fields and sorts are never compared, unlike Realm, which throws
        // IllegalArgumentException when they differ: extra sorts are ignored, and too few end in
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fields.length; i++) {
            final String field = fields[i];
            Comparator<Object> next = Comparator.comparing(o -> (Comparable) Realm.Store.get(o, field),
                    Comparator.nullsFirst(Comparator.naturalOrder()));
            if (sorts[i] == Sort.DESCENDING) {
                next = next.reversed();
            }
            comparator = comparator == null ? next : comparator.thenComparing(next);
        }
        order = comparator;
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this);
    }

    public E findFirst() {
        List<E> results = run();
        return results.isEmpty() ? null : results.get(0);
    }

    public long count() {
        return run().size();
    }

    @SuppressWarnings("unchecked")
    List<E> run() {
        List<E> results = new ArrayList<>();
        for (RealmObject object : Realm.STORE.all(clazz)) {
            boolean keep = true;
            for (Predicate<Object> filter : filters) {
                keep &= filter.test(object);
            }
            if (keep) {
                results.add((E) object);
            }
        }
        if (order != null) {
            results.sort(order);
        }
        return results;
    }

    RealmQuery<E> copy() {
        RealmQuery<E> copy = new RealmQuery<>(clazz);
        copy.filters.addAll(filters);
        copy.order = order;
        return copy;
    }
}
