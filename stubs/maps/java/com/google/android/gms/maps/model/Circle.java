// Stand-in: a small working replacement of Google Maps' Circle for running this app on a JVM.
package com.google.android.gms.maps.model;

public final class Circle {

    private final CircleOptions mOptions;

    public Circle(CircleOptions options) {
        mOptions = options;
    }
}
