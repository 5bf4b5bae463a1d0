/*
 * Options that create a lightning strike layer. Both constructors set the same z-index and record
 * whether the layer animates; the no-argument form sets animated to true.
 */
package com.bradanor.velocityweather.Map.Layers.LightningStrikes;

import com.bradanor.velocityweather.Map.LayerOptions;

/**
 * Options for creating a LightningStrikesLayer
 */
public final class LightningStrikesLayerOptions extends LayerOptions {
    //region Instance Variables
    public final boolean animated;
    //endregion
    public LightningStrikesLayerOptions() {
        super();
        super.zIndex(998);
        this.animated = true;
    }
    public LightningStrikesLayerOptions(boolean animated) {
        super();
        super.zIndex(998);
        this.animated = animated;
    }
}
