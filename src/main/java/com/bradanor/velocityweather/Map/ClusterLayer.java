/*
 * Groups a layer's markers into clusters by handing them to a ClusterManager created in onCreate,
 * with a renderer supplied by the subclass. Items enter through addClusterItems, and camera
 * changes re-cluster them. Marker clicks go to the manager, which calls either the item handler or
 * the cluster handler. Item clicks reach the subclass's onClusterItemClick together with the drawn
 * marker, while cluster clicks zoom the camera in on that cluster. The manager and renderer exist
 * only between onCreate and onDestroy, and the other methods use them without null checks, so they
 * need that order.
 */
package com.bradanor.velocityweather.Map;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Utilities.clustering.Cluster;
import com.bradanor.velocityweather.Utilities.clustering.ClusterItem;
import com.bradanor.velocityweather.Utilities.clustering.ClusterManager;
import com.bradanor.velocityweather.Utilities.clustering.view.DefaultClusterRenderer;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

/**
 * Abstract class that handles marker clusters for Layers.
 *
 * <p> See more in {@link Layer}.
 */
public abstract class ClusterLayer<T extends ClusterItem> extends Layer {

    /**
     * Set in onCreate and cleared to null in onDestroy; every other member dereferences it
     * directly.
     */
    private ClusterManager<T> clusterManager;
    private DefaultClusterRenderer<T> renderer;

    /**
     * Method inherited from Layer.
     */
    @Override
    protected boolean onSelectMarker(@NonNull Marker marker) {
        // Returning true marks the click as consumed, so the map's default marker behavior never
        // runs; the manager decides whether it was an item or a cluster.
        clusterManager.onMarkerClick(marker);
        return true;
    }

    /**
     * Method inherited from Layer.
     */
    @Override
    @CallSuper
    protected void onCreate(LayerOptions layerOptions) {
        clusterManager = new ClusterManager<>(getContext(), this);
        // The subclass builds its renderer from this new manager, and it is installed before the
        // listeners, so later clicks resolve markers through it.
        renderer = getClusterRenderer(clusterManager);
        clusterManager.setRenderer(renderer);
        clusterManager.setOnClusterItemClickListener(this::handleClusterItemClick);
        clusterManager.setOnClusterClickListener(this::zoomToCluster);
    }

    /**
     * Should not override onCameraChange method.
     * <p>
     * Invoked when camera is changed on the map.
     */
    @Override
    protected void onCameraChange(CameraPosition cameraPosition, Projection projection) {
        // The camera position and projection are ignored; the manager recomputes clusters for the
        // current view on every change.
        clusterManager.onCameraIdle();
    }

    /**
     * Suspend removes all cluster items.
     */
    @Override
    @CallSuper
    protected void onDestroy() {
        // Items are cleared while the manager still exists; after this any call that reaches the
        // manager or renderer throws a NullPointerException.
        clusterManager.clear();
        clusterManager = null;
        renderer = null;
    }

    /**
     * Returns renderer object that used by clustering library.
     */
    protected abstract DefaultClusterRenderer<T> getClusterRenderer(ClusterManager<T> clusterManager);

    /**
     * Invoked when marker is clicked on the map.
     *
     * @param marker      clicked marker.
     * @param clusterItem correspondent to the marker cluster item.
     */
    protected abstract void onClusterItemClick(Marker marker, T clusterItem);

    /**
     * Returns cluster item that corresponds to the specified marker.
     *
     * @param marker correspond marker.
     */
    public T getClusterItem(Marker marker){
        // The renderer holds the link between drawn markers and items, so the lookup goes through
        // it rather than the manager.
        return renderer.getClusterItem(marker);
    }

    /**
     * Adds new items to cluster.
     *
     * @param items clusterItems to add.
     */
    public void addClusterItems(List<T> items) {
        clusterManager.addItems(items);
        // Re-clustering right after adding shows the new items without waiting for the next camera
        // change.
        clusterManager.cluster();
    }

    /**
     * Handles click on the cluster item (marker).
     *
     * @param item clicked item.
     * @return returns true.
     */
    private boolean handleClusterItemClick(ClusterItem item) {
        // The renderer supplies the marker currently drawn for the item; returning true tells the
        // manager the click is handled.
        onClusterItemClick(((DefaultClusterRenderer) renderer).getMarker(item), (T) item);
        return true;
    }

    /**
     * Custom zoom to cluster item handler. Zooms in the map by 2.
     *
     * @param cluster clicked cluster.
     * @return returns true.
     */
    private boolean zoomToCluster(Cluster cluster) {
        // Example: at zoom 10, a cluster click animates to zoom 12 centred on the cluster, and
        // each further click adds two more levels.
        float zoom = getCameraPosition().zoom + 2;
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(cluster.getPosition(), zoom);
        animateCamera(update);
        return true;
    }

}
