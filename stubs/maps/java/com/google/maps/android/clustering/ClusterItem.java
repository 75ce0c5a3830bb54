// Stand-in: a small working replacement of android-maps-utils' ClusterItem for running this app on a JVM.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {

    LatLng getPosition();

    String getTitle();

    String getSnippet();
}
