/*
 * Renders ship clusters with ShipIcons. A cluster gets an icon showing its item count, and a
 * single ship gets the plain icon by passing a count of 1. The context is kept for building icons
 * at render time.
 */
package com.bradanor.velocityweather.Map.Layers.Ships;

import android.content.Context;

import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Utilities.clustering.Cluster;
import com.bradanor.velocityweather.Utilities.clustering.ClusterManager;
import com.bradanor.velocityweather.Utilities.clustering.view.DefaultClusterRenderer;
import com.google.android.gms.maps.model.MarkerOptions;

public class ShipClusterRenderer extends DefaultClusterRenderer<ShipClusterItem> {
    private Context context;

    public ShipClusterRenderer(Context c, Layer layer, ClusterManager<ShipClusterItem> clusterManager) {
        super(c, layer, clusterManager);
        context = c;
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<ShipClusterItem> cluster, MarkerOptions markerOptions) {
        // For a cluster of 5 ships, the icon carries the number 5 on the larger 40 dp ship image.
        markerOptions.icon(ShipIcons.getShipIcon(context, cluster.getSize()));
    }

    @Override
    protected void onBeforeClusterItemRendered(ShipClusterItem clusterItem, MarkerOptions markerOptions) {
        markerOptions.icon(ShipIcons.getShipIcon(context, 1));
    }
}
