// Stand-in: a small working replacement of Realm's RealmObject for running this app on a JVM.
package io.realm;

public abstract class RealmObject implements RealmModel {
}
