/*
 * Reacts to a newly loaded product instance by pointing the layer's tile loader at that instance's
 * time and forecast issue time, then refreshing the tiles for the current camera.
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer;

import com.bradanor.velocityweather.Core.Models.ProductInstance;

class LayerInstanceCallback implements TileProductInstancesLoader.ProductInstanceCallback {
    final TileProductLayer layer;

    LayerInstanceCallback(TileProductLayer layer) {
        this.layer = layer;
    }

    @Override
    public void onInstanceLoaded(ProductInstance instance, String forecastIssuedTime) {
        layer.productLoader.setTimestamp(instance.time);
        layer.productLoader.setForecastIssuedTime(forecastIssuedTime);
        // Runs after both setters so that freshly fetched tiles use the new times.
        layer.tileManager.updateTiles(layer.getCameraPosition(), layer.getProjection());
    }

    @Override
    public void onDataNotAvailable() {
    }

}
