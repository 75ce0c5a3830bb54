// Stand-in: a small working replacement of android-maps-utils' DefaultClusterRenderer for running
// this app on a JVM. Each time the clusters change it removes its old markers and adds, on the
// map, one marker per cluster of more than 4 items or else one per item; the hooks below let a
// subclass choose icons. A click on one of its markers goes to the cluster or item listener.
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DefaultClusterRenderer<T extends ClusterItem> implements ClusterRenderer<T>, GoogleMap.OnMarkerClickListener {

    private static final int[] BUCKETS = {10, 20, 50, 100, 200, 500, 1000};
    private static final int MIN_CLUSTER_SIZE = 4;

    private final GoogleMap mMap;
    private final Map<Cluster<T>, Marker> mClusterMarkers = new HashMap<>();
    private final Map<T, Marker> mItemMarkers = new HashMap<>();
    private final Map<Marker, Cluster<T>> mMarkerClusters = new HashMap<>();
    private final Map<Marker, T> mMarkerItems = new HashMap<>();
    private ClusterManager.OnClusterClickListener<T> mClickListener;
    private ClusterManager.OnClusterItemClickListener<T> mItemClickListener;

    /**
     * The context and manager are ignored, so no icon generator is made and markers go straight
     * onto the map, unlike the library, which keeps them in the manager's marker collections.
     */
    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        mMap = map;
    }

    @Override
    public void onClustersChanged(Set<? extends Cluster<T>> clusters) {
        // Every marker is removed and re-added on each change, with no animation; the library
        // keeps the markers of unchanged clusters and animates the rest.
        for (Marker marker : new ArrayList<>(mMarkerClusters.keySet())) {
            marker.remove();
        }
        for (Marker marker : new ArrayList<>(mMarkerItems.keySet())) {
            marker.remove();
        }
        mClusterMarkers.clear();
        mItemMarkers.clear();
        mMarkerClusters.clear();
        mMarkerItems.clear();
        for (Cluster<T> cluster : clusters) {
            if (shouldRenderAsCluster(cluster)) {
                MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
                onBeforeClusterRendered(cluster, options);
                Marker marker = mMap.addMarker(options);
                mClusterMarkers.put(cluster, marker);
                mMarkerClusters.put(marker, cluster);
                onClusterRendered(cluster, marker);
            } else {
                for (T item : cluster.getItems()) {
                    MarkerOptions options = new MarkerOptions().position(item.getPosition())
                            .title(item.getTitle()).snippet(item.getSnippet());
                    onBeforeClusterItemRendered(item, options);
                    Marker marker = mMap.addMarker(options);
                    mItemMarkers.put(item, marker);
                    mMarkerItems.put(marker, item);
                    onClusterItemRendered(item, marker);
                }
            }
        }
    }

    @Override
    public void setOnClusterClickListener(ClusterManager.OnClusterClickListener<T> listener) {
        mClickListener = listener;
    }

    @Override
    public void setOnClusterItemClickListener(ClusterManager.OnClusterItemClickListener<T> listener) {
        mItemClickListener = listener;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (mMarkerClusters.containsKey(marker)) {
            return mClickListener != null && mClickListener.onClusterClick(mMarkerClusters.get(marker));
        }
        return mMarkerItems.containsKey(marker) && mItemClickListener != null
                && mItemClickListener.onClusterItemClick(mMarkerItems.get(marker));
    }

    public Marker getMarker(T item) {
        return mItemMarkers.get(item);
    }

    public Marker getMarker(Cluster<T> cluster) {
        return mClusterMarkers.get(cluster);
    }

    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return cluster.getSize() > MIN_CLUSTER_SIZE;
    }

    /**
     * The cluster size up to 10, else the largest of 10, 20, 50 … 1000 not above it.
     */
    protected int getBucket(Cluster<T> cluster) {
        int size = cluster.getSize();
        if (size <= BUCKETS[0]) {
            return size;
        }
        for (int i = 0; i < BUCKETS.length - 1; i++) {
            if (size < BUCKETS[i + 1]) {
                return BUCKETS[i];
            }
        }
        return BUCKETS[BUCKETS.length - 1];
    }

    protected String getClusterText(int bucket) {
        return bucket < BUCKETS[0] ? String.valueOf(bucket) : bucket + "+";
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    /**
     * Empty here, so cluster markers keep the default pin, while the library's default draws the
     * bucket text on a coloured circle icon.
     */
    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
    }

    protected void onClusterItemRendered(T clusterItem, Marker marker) {
    }

    protected void onClusterRendered(Cluster<T> cluster, Marker marker) {
    }
}
