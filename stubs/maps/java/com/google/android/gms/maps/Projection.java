// Stand-in: a small working replacement of Google Maps' Projection for running this app on a JVM:
// the visible region of a 360 x 640 dp map around the camera (Web Mercator, 256 dp tiles).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private static final double WIDTH_DP = 360;
    private static final double HEIGHT_DP = 640;

    private final CameraPosition mCamera;

    Projection(CameraPosition camera) {
        mCamera = camera;
    }

    public VisibleRegion getVisibleRegion() {
        double world = 256 * Math.pow(2, mCamera.zoom);
        double x = (mCamera.target.longitude + 180) / 360 * world;
        double sin = Math.sin(Math.toRadians(mCamera.target.latitude));
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
        return new VisibleRegion(new LatLngBounds(
                point(x - WIDTH_DP / 2, y + HEIGHT_DP / 2, world),
                point(x + WIDTH_DP / 2, y - HEIGHT_DP / 2, world)));
    }

    private static LatLng point(double x, double y, double world) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world)))), x / world * 360 - 180);
    }
}
