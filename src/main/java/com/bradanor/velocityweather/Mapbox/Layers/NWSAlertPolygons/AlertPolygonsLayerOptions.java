/*
 * Options for the NWS alert polygons layer: filled areas at z-index 0.4, just above the watches and
 * warnings tiles.
 */
package com.bradanor.velocityweather.Mapbox.Layers.NWSAlertPolygons;

import com.bradanor.velocityweather.Mapbox.MapboxLayerOptions;
import com.bradanor.velocityweather.Mapbox.MapboxLayerType;

public final class AlertPolygonsLayerOptions extends MapboxLayerOptions<AlertPolygonsLayerOptions> {

    public AlertPolygonsLayerOptions() {
        zIndex(0.4f);
        layerType(MapboxLayerType.FilledData);
    }
}
