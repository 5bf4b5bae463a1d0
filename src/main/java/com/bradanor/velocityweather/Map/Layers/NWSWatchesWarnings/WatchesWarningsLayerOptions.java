/*
 * Fixed options for the watches/warnings tile layer: the alert-all product on Standard-Mercator,
 * static frames with an instance limit of 20, drawn at z-index 0.3.
 */
package com.bradanor.velocityweather.Map.Layers.NWSWatchesWarnings;

import com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileProductLayerOptions;

public class WatchesWarningsLayerOptions extends TileProductLayerOptions {
    public WatchesWarningsLayerOptions() {
        super("NWS Watches/Warnings", "alert-all", "Standard-Mercator");
        instancesLimit = 20;
        animated = false;
        zIndex = 0.3f;
    }
}
