package com.belrilio.features.shared.google_map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.SparseArray;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;

/**
 * Draws each cluster as a coloured circle with its count, and keeps the icon parts open to
 * subclasses so they can recolour a cluster (for example to highlight it).
 */
public class BaseClusterRenderer<T extends ClusterItem> extends DefaultClusterRenderer<T> {
    /**
     * Highlight colour of a selected cluster.
     */
    protected static final int COLOR_GREEN = 0xff2e7d32;
    /**
     * Cluster icons by bucket. Subclasses may cache other variants under other keys.
     */
    protected final SparseArray<BitmapDescriptor> mIcons = new SparseArray<>();
    /**
     * The inner circle of every cluster icon. Its paint colour is read when an icon is made.
     */
    protected ShapeDrawable mColoredCircleBackground;
    protected final IconGenerator mIconGenerator;

    public BaseClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        super(context, map, clusterManager);
        mIconGenerator = new IconGenerator(context);
        mColoredCircleBackground = new ShapeDrawable(new OvalShape());
        ShapeDrawable outline = new ShapeDrawable(new OvalShape());
        outline.getPaint().setColor(0x80ffffff);
        LayerDrawable background = new LayerDrawable(new Drawable[]{outline, mColoredCircleBackground});
        int strokeWidth = (int) (3 * context.getResources().getDisplayMetrics().density);
        background.setLayerInset(1, strokeWidth, strokeWidth, strokeWidth, strokeWidth);
        mIconGenerator.setBackground(background);
    }

    /**
     * Colour of a cluster that is not highlighted.
     */
    protected int getColor() {
        return 0xff1565c0;
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
        int bucket = getBucket(cluster);
        BitmapDescriptor descriptor = mIcons.get(bucket);
        if (descriptor == null) {
            mColoredCircleBackground.getPaint().setColor(getColor());
            descriptor = BitmapDescriptorFactory.fromBitmap(mIconGenerator.makeIcon(getClusterText(bucket)));
            mIcons.put(bucket, descriptor);
        }
        markerOptions.icon(descriptor);
    }
}
