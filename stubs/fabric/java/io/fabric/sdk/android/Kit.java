// Stand-in: a small working replacement of Fabric's Kit for running this app on a JVM.
package io.fabric.sdk.android;

public abstract class Kit {
}
