/*
 * Draws a ClusterManager's grouping on the layer: a marker per single item (titled with the
 * item's title and snippet) and one per cluster, replacing the markers of the previous grouping.
 * Subclasses set the icons in the onBefore... hooks. It remembers which item or cluster each
 * marker stands for.
 */
package com.bradanor.velocityweather.Utilities.clustering.view;

import android.content.Context;

import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Utilities.clustering.Cluster;
import com.bradanor.velocityweather.Utilities.clustering.ClusterItem;
import com.bradanor.velocityweather.Utilities.clustering.ClusterManager;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Keeps three lookups that stay valid until the next render: marker to item, item to marker, and
 * marker to cluster. Each render discards every marker of the previous one before drawing.
 */
public class DefaultClusterRenderer<T extends ClusterItem> {

    private final Layer layer;
    private final Map<Marker, T> itemsByMarker = new HashMap<>();
    private final Map<T, Marker> markersByItem = new HashMap<>();
    private final Map<Marker, Cluster<T>> clustersByMarker = new HashMap<>();

    public DefaultClusterRenderer(Context context, Layer layer, ClusterManager<T> clusterManager) {
        this.layer = layer;
    }

    /**
     * Called after position, title and snippet are set and before the marker is added, so a
     * subclass can set the icon or change those fields.
     */
    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
    }

    /**
     * An empty set only removes the old markers, which is how ClusterManager.clear wipes the
     * layer.
     */
    public void render(Set<? extends Cluster<T>> clusters) {
        for (Marker marker : new ArrayList<>(itemsByMarker.keySet())) {
            layer.removeMarker(marker);
        }
        for (Marker marker : new ArrayList<>(clustersByMarker.keySet())) {
            layer.removeMarker(marker);
        }
        itemsByMarker.clear();
        markersByItem.clear();
        clustersByMarker.clear();

        for (Cluster<T> cluster : clusters) {
            // A one-item cluster is drawn as that item's own marker, so taps on it resolve through
            // getClusterItem. Larger ones get a bare marker at the cluster's mean position, with
            // no title.
            if (cluster.getSize() == 1) {
                T item = cluster.getItems().iterator().next();
                MarkerOptions options = new MarkerOptions().position(item.getPosition())
                        .title(item.getTitle()).snippet(item.getSnippet());
                onBeforeClusterItemRendered(item, options);
                Marker marker = layer.addMarker(options);
                itemsByMarker.put(marker, item);
                // Both directions are filled, so a marker can be found from its item through
                // getMarker.
                markersByItem.put(item, marker);
            } else {
                MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
                onBeforeClusterRendered(cluster, options);
                clustersByMarker.put(layer.addMarker(options), cluster);
            }
        }
    }

    @Nullable
    public T getClusterItem(Marker marker) {
        // Null for a marker not drawn by the latest render, such as one already removed.
        return itemsByMarker.get(marker);
    }

    @Nullable
    public Marker getMarker(T item) {
        return markersByItem.get(item);
    }

    @Nullable
    public Cluster<T> getCluster(Marker marker) {
        return clustersByMarker.get(marker);
    }
}
