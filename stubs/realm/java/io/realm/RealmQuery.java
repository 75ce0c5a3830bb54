// Stand-in: a small working replacement of Realm's RealmQuery for running this app on a JVM.
// Numbers compare by value across Integer, Long and Double.
package io.realm;

import java.util.Iterator;
import java.util.List;

public class RealmQuery<E extends RealmModel> {

    private final List<E> mRows;

    RealmQuery(List<E> rows) {
        mRows = rows;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return filter(fieldName, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return filter(fieldName, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return filter(fieldName, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, Double value) {
        return filter(fieldName, value, true);
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return filter(fieldName, value, false);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(mRows);
    }

    public E findFirst() {
        return mRows.isEmpty() ? null : mRows.get(0);
    }

    public RealmResults<E> findAllSorted(String fieldName) {
        return findAll().sort(fieldName, Sort.ASCENDING);
    }

    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        return findAll().sort(fieldName, sortOrder);
    }

    private RealmQuery<E> filter(String fieldName, Object value, boolean equal) {
        for (Iterator<E> it = mRows.iterator(); it.hasNext(); ) {
            Object fieldValue = Realm.value(it.next(), fieldName);
            // Numbers match by their double value, so an Integer argument finds a long field,
            // while Realm rejects an argument whose type differs from the field's.
            boolean same = fieldValue instanceof Number && value instanceof Number
                    ? ((Number) fieldValue).doubleValue() == ((Number) value).doubleValue()
                    : fieldValue == null ? value == null : fieldValue.equals(value);
            if (same != equal) {
                it.remove();
            }
        }
        return this;
    }
}
