// Stand-in: a small working replacement of Crashlytics for running this app on a JVM: a kit that
// reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
