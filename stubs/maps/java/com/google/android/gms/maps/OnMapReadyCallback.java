// Stand-in: a small working replacement of Google Maps' OnMapReadyCallback for running this app on a JVM.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
