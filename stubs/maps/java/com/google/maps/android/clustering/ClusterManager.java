// Stand-in: a small working replacement of android-maps-utils' ClusterManager for running this app
// on a JVM. cluster() groups the items into cells 100 dp wide at the current zoom (in the order
// they were added; a cluster sits at its first item) and hands the groups to the renderer.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.ClusterRenderer;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener {

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    private static final double CELL_DP = 100;

    private final GoogleMap mMap;
    private final List<T> mItems = new ArrayList<>();
    private ClusterRenderer<T> mRenderer;
    private CameraPosition mPreviousCameraPosition;
    private OnClusterClickListener<T> mOnClusterClickListener;
    private OnClusterItemClickListener<T> mOnClusterItemClickListener;

    public ClusterManager(Context context, GoogleMap map) {
        mMap = map;
        mRenderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public void setRenderer(ClusterRenderer<T> renderer) {
        mRenderer = renderer;
        mRenderer.setOnClusterClickListener(mOnClusterClickListener);
        mRenderer.setOnClusterItemClickListener(mOnClusterItemClickListener);
        cluster();
    }

    public void clearItems() {
        synchronized (mItems) {
            mItems.clear();
        }
    }

    public void addItems(Collection<T> items) {
        synchronized (mItems) {
            mItems.addAll(items);
        }
    }

    public void cluster() {
        // Items share a cluster when they fall in the same fixed square of latitude and longitude
        // degrees at the fractional zoom, so close neighbours on either side of a cell edge stay
        // apart; the library's default algorithm instead gathers all items within 100 dp around
        // each item in turn.
        double cell = 360 * CELL_DP / (256 * Math.pow(2, mMap.getCameraPosition().zoom));
        Map<String, StaticCluster<T>> cells = new LinkedHashMap<>();
        synchronized (mItems) {
            for (T item : mItems) {
                LatLng position = item.getPosition();
                String key = Math.floor(position.latitude / cell) + "," + Math.floor(position.longitude / cell);
                StaticCluster<T> cluster = cells.get(key);
                if (cluster == null) {
                    cluster = new StaticCluster<>(position);
                    cells.put(key, cluster);
                }
                cluster.mItems.add(item);
            }
        }
        // Renders at once on the calling thread, while the library clusters in a background task
        // and renders afterwards.
        mRenderer.onClustersChanged(new LinkedHashSet<>(cells.values()));
    }

    /**
     * Passes the event on to a renderer that listens for it, then re-clusters when the zoom changed.
     */
    @Override
    public void onCameraIdle() {
        if (mRenderer instanceof GoogleMap.OnCameraIdleListener) {
            ((GoogleMap.OnCameraIdleListener) mRenderer).onCameraIdle();
        }
        CameraPosition position = mMap.getCameraPosition();
        if (mPreviousCameraPosition != null && mPreviousCameraPosition.zoom == position.zoom) {
            return;
        }
        mPreviousCameraPosition = position;
        cluster();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return mRenderer instanceof GoogleMap.OnMarkerClickListener
                && ((GoogleMap.OnMarkerClickListener) mRenderer).onMarkerClick(marker);
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        mOnClusterClickListener = listener;
        mRenderer.setOnClusterClickListener(listener);
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        mOnClusterItemClickListener = listener;
        mRenderer.setOnClusterItemClickListener(listener);
    }

    private static class StaticCluster<T extends ClusterItem> implements Cluster<T> {

        private final LatLng mPosition;
        private final List<T> mItems = new ArrayList<>();

        StaticCluster(LatLng position) {
            mPosition = position;
        }

        @Override
        public LatLng getPosition() {
            return mPosition;
        }

        @Override
        public Collection<T> getItems() {
            return mItems;
        }

        @Override
        public int getSize() {
            return mItems.size();
        }
    }
}
