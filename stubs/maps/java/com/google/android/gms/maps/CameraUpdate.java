// Stand-in: a small working replacement of Google Maps' CameraUpdate for running this app on a JVM:
// a new target and/or zoom (null keeps the current one).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    private final LatLng mTarget;
    private final Float mZoom;

    CameraUpdate(LatLng target, Float zoom) {
        mTarget = target;
        mZoom = zoom;
    }

    CameraPosition apply(CameraPosition current) {
        return new CameraPosition.Builder()
                .target(mTarget != null ? mTarget : current.target)
                .zoom(mZoom != null ? mZoom : current.zoom)
                .build();
    }
}
