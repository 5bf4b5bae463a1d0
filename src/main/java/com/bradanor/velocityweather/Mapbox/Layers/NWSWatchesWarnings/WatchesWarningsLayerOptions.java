/*
 * Fixed options for the watches/warnings tile layer, set once in the constructor and handed to the
 * layer.
 */
package com.bradanor.velocityweather.Mapbox.Layers.NWSWatchesWarnings;

import com.bradanor.velocityweather.Mapbox.Layers.TileProductLayer.TileProductLayerOptions;

public class WatchesWarningsLayerOptions extends TileProductLayerOptions {
    public WatchesWarningsLayerOptions() {
        // Passes three fixed strings to the tile-product options base.
        super("NWS Watches/Warnings", "alert-all", "Standard-Mercator");
        // Uses static frames with an instance limit of 20 and draws at z-index 0.3.
        instancesLimit = 20;
        animated = false;
        zIndex = 0.3f;
    }


}
