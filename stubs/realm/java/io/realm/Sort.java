// Stand-in: a small working replacement of Realm's Sort for running this app on a JVM.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
