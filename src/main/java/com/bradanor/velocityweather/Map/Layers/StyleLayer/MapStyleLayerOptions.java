/*
 * Carries the product code a MapStyleLayer draws, and sets zIndex to 0.
 */
package com.bradanor.velocityweather.Map.Layers.StyleLayer;

import com.bradanor.velocityweather.Map.LayerOptions;

public final class MapStyleLayerOptions extends LayerOptions {
    public final String productCode;

    public MapStyleLayerOptions(String productCode) {
        this.productCode = productCode;
        zIndex = 0f;
    }
}
