// Stand-in: a small working replacement of Realm's RealmResults for running this app on a JVM:
// a snapshot list of stored objects (the objects themselves are the stored ones).
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RealmResults<E extends RealmModel> extends AbstractList<E> {

    private final List<E> mRows;

    RealmResults(List<E> rows) {
        mRows = rows;
    }

    @Override
    public E get(int location) {
        return mRows.get(location);
    }

    @Override
    public int size() {
        return mRows.size();
    }

    public E first() {
        if (mRows.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return mRows.get(0);
    }

    public E last() {
        if (mRows.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return mRows.get(mRows.size() - 1);
    }

    /**
     * Stable, nulls first; returns new results and leaves these unchanged.
     */
    @SuppressWarnings("unchecked")
    public RealmResults<E> sort(final String fieldName, Sort sortOrder) {
        Comparator<E> comparator = new Comparator<E>() {
            @Override
            public int compare(E a, E b) {
                Object x = Realm.value(a, fieldName);
                Object y = Realm.value(b, fieldName);
                if (x == null || y == null) {
                    return x == null ? (y == null ? 0 : -1) : 1;
                }
                return ((Comparable<Object>) x).compareTo(y);
            }
        };
        List<E> rows = new ArrayList<>(mRows);
        Collections.sort(rows, sortOrder == Sort.ASCENDING ? comparator : Collections.reverseOrder(comparator));
        return new RealmResults<>(rows);
    }

    /**
     * Keeps the first object per value, in order.
     */
    public RealmResults<E> distinct(String fieldName) {
        List<E> rows = new ArrayList<>();
        Set<Object> seen = new HashSet<>();
        for (E row : mRows) {
            if (seen.add(Realm.value(row, fieldName))) {
                rows.add(row);
            }
        }
        return new RealmResults<>(rows);
    }

    public boolean deleteAllFromRealm() {
        Realm.remove(mRows);
        boolean deleted = !mRows.isEmpty();
        mRows.clear();
        return deleted;
    }
}
