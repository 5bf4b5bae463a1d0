/*
 * Tile-product layer for NWS watches, warnings and advisories; it only checks the options type
 * before handing control to the tile-product base.
 */
package com.bradanor.velocityweather.Map.Layers.NWSWatchesWarnings;

import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileProductLayer;
import com.bradanor.velocityweather.Utilities.Preconditions;

public class WatchesWarningsLayer extends TileProductLayer {

    @Override
    protected void onCreate(LayerOptions options) {
        Preconditions.checkInstanceOf(options, WatchesWarningsLayerOptions.class);
        super.onCreate(options);
    }
}
