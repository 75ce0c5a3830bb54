// Stand-in: a small working replacement of Realm's RealmModel for running this app on a JVM.
package io.realm;

public interface RealmModel {
}
