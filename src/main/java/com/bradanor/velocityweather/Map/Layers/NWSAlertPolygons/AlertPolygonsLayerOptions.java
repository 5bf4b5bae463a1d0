/*
 * Options for the NWS alert polygons layer: filled areas at z-index 0.4, just above the watches and
 * warnings tiles.
 */
package com.bradanor.velocityweather.Map.Layers.NWSAlertPolygons;

import com.bradanor.velocityweather.Map.LayerOptions;

public final class AlertPolygonsLayerOptions extends LayerOptions<AlertPolygonsLayerOptions> {

    public AlertPolygonsLayerOptions() {
        zIndex(0.4f);
    }
}
