/*
 * Holds the lightning layer's options: a fixed z-index of 0.7, the point-data layer type, and
 * whether the layer is animated.
 */
package com.bradanor.velocityweather.Mapbox.Layers.LightningStrikes;

import com.bradanor.velocityweather.Mapbox.MapboxLayerOptions;
import com.bradanor.velocityweather.Mapbox.MapboxLayerType;

/**
 * A class that wraps all of the options that can be defined for the {@link LightningStrikesLayer}.
 */
public final class LightningStrikesLayerOptions extends MapboxLayerOptions {

    /**
     * Whether the layer is animated.
     */
    public final boolean animated;

    /**
     * Construct a new {@link LightningStrikesLayerOptions} object with animation on.
     */
    public LightningStrikesLayerOptions() {
        // Animation is on by default.
        this(true);
    }

    /**
     * Construct a new {@link LightningStrikesLayerOptions} object.
     * @param animated Whether to animate or not.
     */
    public LightningStrikesLayerOptions(boolean animated) {
        super();
        zIndex(0.7f);
        layerType(MapboxLayerType.PointData);
        // Final, so the animated choice is fixed when the options are built.
        this.animated = animated;
    }

}
