/*
 * Bridges the instances loader back to a TileProductLayer. A loaded instance's time and forecast
 * issue time are stored on the layer's productLoader, then used to rebuild its tile source.
 */
package com.bradanor.velocityweather.Mapbox.Layers.TileProductLayer;

import com.bradanor.velocityweather.Core.Models.ProductInstance;
import com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileProductInstancesLoader;

class TileProductLayerCallback implements TileProductInstancesLoader.ProductInstanceCallback {
    final TileProductLayer layer;

    TileProductLayerCallback(TileProductLayer layer) {
        this.layer = layer;
    }

    @Override
    public void onInstanceLoaded(ProductInstance instance, String forecastIssuedTime) {
        // Stored before the rebuild so point queries use the same times the new tiles show.
        this.layer.productLoader.setTimestamp(instance.time);
        this.layer.productLoader.setForecastIssuedTime(forecastIssuedTime);
        this.layer.updateTileSource(instance.time, forecastIssuedTime);
    }
    /**
     * Missing data leaves whatever tiles the layer already shows.
     */
    @Override public void onDataNotAvailable() {
        // do nothing
    }
}
