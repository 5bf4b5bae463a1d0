/*
 * Groups a layer's items by where they fall on the map at the current zoom: the world is cut into
 * square cells of 100 dp, and the items of a cell form one cluster when there are at least
 * MIN_CLUSTER_SIZE of them, or are drawn one by one otherwise. cluster() regroups and hands the
 * result to the renderer, onCameraIdle regroups when the zoom has changed, and onMarkerClick
 * routes a tap on a drawn marker to the item or cluster listener.
 */
package com.bradanor.velocityweather.Utilities.clustering;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Utilities.clustering.view.DefaultClusterRenderer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Items pile up through addItems and reach the map only when cluster() runs. clusteredZoom is the
 * state that cluster, onCameraIdle and clear share to decide when a regroup is due. Every use of
 * the renderer is null-checked, so grouping runs even when none is set.
 */
public class ClusterManager<T extends ClusterItem> {

    /**
     * A cell needs at least this many items to become one cluster; with 4, a cell of 3 items
     * yields three single-item clusters.
     */
    static final int MIN_CLUSTER_SIZE = 4;

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    private final Layer layer;
    private final float density;
    private final List<T> items = new ArrayList<>();
    private DefaultClusterRenderer<T> renderer;
    private OnClusterClickListener<T> clusterClickListener;
    private OnClusterItemClickListener<T> itemClickListener;
    /**
     * Zoom of the last grouping; -1 marks that none is current, so the next onCameraIdle regroups.
     */
    private float clusteredZoom = -1;

    public ClusterManager(@NonNull Context context, @NonNull Layer layer) {
        this.layer = layer;
        this.density = context.getResources().getDisplayMetrics().density;
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        this.clusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        this.itemClickListener = listener;
    }

    /**
     * Appends without regrouping and keeps duplicates; call cluster() to redraw.
     */
    public void addItems(Collection<T> added) {
        items.addAll(added);
    }

    public void clear() {
        items.clear();
        // Reset so the next onCameraIdle regroups even if the zoom has not changed; the empty
        // render removes every drawn marker.
        clusteredZoom = -1;
        if (renderer != null) {
            renderer.render(Collections.emptySet());
        }
    }

    public void onCameraIdle() {
        // Only the zoom is compared, exactly as a float: the grouping depends on the zoom and the
        // items alone, so a pan at the same zoom leaves it unchanged.
        if (layer.getCameraPosition().zoom != clusteredZoom) {
            cluster();
        }
    }

    public void cluster() {
        clusteredZoom = layer.getCameraPosition().zoom;
        // World size in pixels at this zoom: 256 at zoom 0, 2048 at zoom 3, so a fixed 100-pixel
        // cell covers less ground as the zoom grows.
        double worldSize = 256 * Math.pow(2, clusteredZoom);
        double cell = 100;
        Map<Long, List<T>> cells = new LinkedHashMap<>();
        for (T item : items) {
            LatLng position = item.getPosition();
            double x = (position.longitude + 180) / 360 * worldSize;
            double sin = Math.sin(Math.toRadians(position.latitude));
            // Mercator y grows southward; latitude 0 gives sin 0, log 1 = 0 and so y = half the
            // world size.
            double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
            // Column in the upper 32 bits, row in the lower; at zoom 0, x = y = 128 gives column
            // 1, row 1 and key 4294967297.
            long key = ((long) Math.floor(x / cell) << 32) ^ (long) Math.floor(y / cell);
            List<T> inCell = cells.get(key);
            if (inCell == null) {
                inCell = new ArrayList<>();
                cells.put(key, inCell);
            }
            inCell.add(item);
        }

        Set<Cluster<T>> clusters = new HashSet<>();
        for (List<T> inCell : cells.values()) {
            if (inCell.size() >= MIN_CLUSTER_SIZE) {
                clusters.add(new ItemCluster<>(inCell));
            } else {
                for (T item : inCell) {
                    clusters.add(new ItemCluster<>(Collections.singletonList(item)));
                }
            }
        }
        if (renderer != null) {
            renderer.render(clusters);
        }
    }

    /**
     * Items are looked up before clusters. The result is true only when a listener exists and
     * reports the tap handled; it is false also for a marker this renderer did not draw.
     */
    public boolean onMarkerClick(Marker marker) {
        if (renderer == null) {
            return false;
        }
        T item = renderer.getClusterItem(marker);
        if (item != null) {
            return itemClickListener != null && itemClickListener.onClusterItemClick(item);
        }
        Cluster<T> cluster = renderer.getCluster(marker);
        return cluster != null && clusterClickListener != null && clusterClickListener.onClusterClick(cluster);
    }

    /**
     * Position is the plain mean of its items' latitudes and longitudes: (10, 20) and (12, 24)
     * give (11, 22). Callers here always pass at least one item.
     */
    private static final class ItemCluster<T extends ClusterItem> implements Cluster<T> {
        private final List<T> items;
        private final LatLng position;

        ItemCluster(List<T> items) {
            this.items = new ArrayList<>(items);
            double latitude = 0;
            double longitude = 0;
            for (T item : items) {
                latitude += item.getPosition().latitude;
                longitude += item.getPosition().longitude;
            }
            this.position = new LatLng(latitude / items.size(), longitude / items.size());
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        @Override
        public Collection<T> getItems() {
            return items;
        }

        @Override
        public int getSize() {
            return items.size();
        }
    }
}
