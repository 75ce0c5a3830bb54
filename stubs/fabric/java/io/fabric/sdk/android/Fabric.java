// Stand-in: a small working replacement of Fabric for running this app on a JVM: it keeps the
// kits it is given and starts nothing.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static Fabric sInstance;

    private final List<Kit> mKits = new ArrayList<>();

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (sInstance == null) {
            sInstance = new Fabric();
            sInstance.mKits.addAll(Arrays.asList(kits));
        }
        return sInstance;
    }
}
