/*
 * Tile-product layer for NWS watches, warnings and advisories that adds no drawing logic of its
 * own. It only checks the options type in onCreate before handing control to the tile-product
 * base.
 */
package com.bradanor.velocityweather.Mapbox.Layers.NWSWatchesWarnings;

import com.bradanor.velocityweather.Mapbox.Layers.TileProductLayer.TileProductLayer;
import com.bradanor.velocityweather.Mapbox.MapboxLayerOptions;
import com.bradanor.velocityweather.Utilities.Preconditions;

/**
 * Simple layer to display NWS watches/warnings/advisories
 */
public class WatchesWarningsLayer extends TileProductLayer {
    //region MapboxLayer

    @Override
    protected void onCreate(MapboxLayerOptions options) {
        // Requires the watches/warnings options subclass before the base class builds the layer.
        Preconditions.checkInstanceOf(options, WatchesWarningsLayerOptions.class);
        super.onCreate(options);
    }

    //endregion
}
