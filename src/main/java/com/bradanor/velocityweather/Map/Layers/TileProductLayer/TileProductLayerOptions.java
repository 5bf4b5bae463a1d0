/*
 * Carries the settings for a tile product layer: product name, code and configuration, an
 * animation timestep, an animated flag and an instance limit. The constructors check their inputs
 * and fix the product identity. The fluent setters change the mutable options and return this same
 * object so calls can be chained, including the overridden base setters that keep the subclass
 * type.
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Utilities.Preconditions;

public class TileProductLayerOptions extends LayerOptions<TileProductLayerOptions> {

    public final String productName;
    public final String productCode;
    public final String productConfig;
    public float productTimestep;
    public boolean animated;
    public int instancesLimit;

    /**
     * Animated form in which the product name also serves as the product code; the timestep must
     * be at least 1, so a value of 0.5 throws IllegalArgumentException.
     */
    public TileProductLayerOptions(@NonNull String productName, @NonNull String productConfig, @FloatRange(from = 1.0) float productTimestep) {
        Preconditions.checkNotNull(productName, "productCode cannot be null");
        Preconditions.checkNotNull(productConfig, "productConfig cannot be null");

        if (productTimestep < 1.0)
            throw new IllegalArgumentException("productTimestep can't be < 1");

        this.productName = productName;
        this.productCode = productName;
        this.productConfig = productConfig;

        this.productTimestep = productTimestep;
        this.animated = true;
    }

    public TileProductLayerOptions(@NonNull String productName, @NonNull String productCode, @NonNull String productConfig, @FloatRange(from = 1.0) float productTimestep) {
        Preconditions.checkNotNull(productName, "productName cannot be null");
        Preconditions.checkNotNull(productCode, "productCode cannot be null");
        Preconditions.checkNotNull(productConfig, "productConfig cannot be null");

        if (productTimestep < 1.0)
            throw new IllegalArgumentException("productTimestep can't be < 1");

        this.productName = productName;
        this.productCode = productCode;
        this.productConfig = productConfig;

        this.productTimestep = productTimestep;
        this.animated = true;
    }

    /**
     * Non-animated form: no timestep is taken, so productTimestep stays at 0 and animated starts
     * false.
     */
    public TileProductLayerOptions(@NonNull String productName, @NonNull String productCode, @NonNull String productConfig) {
        Preconditions.checkNotNull(productName, "productName cannot be null");
        Preconditions.checkNotNull(productCode, "productCode cannot be null");
        Preconditions.checkNotNull(productConfig, "productConfig cannot be null");

        this.productName = productName;
        this.productCode = productCode;
        this.productConfig = productConfig;
        this.animated = false;
    }

    /**
     * Overrides the animated default that the constructor set; returns this for chaining.
     */
    public TileProductLayerOptions animated(boolean animated) {
        this.animated = animated;
        return this;
    }

    /**
     * instancesLimit stays 0 unless set here, and no range check is applied.
     */
    public TileProductLayerOptions instancesLimit(int instancesLimit) {
        this.instancesLimit = instancesLimit;
        return this;
    }

    /**
     * Delegates to LayerOptions and returns this, so the chain keeps the TileProductLayerOptions
     * type.
     */
    @Override
    public TileProductLayerOptions opacity(@FloatRange(from = 0.0, to = 1.0) float opacity) {
        super.opacity(opacity);
        return this;
    }

    @Override
    public TileProductLayerOptions maxAge(int maxAge) {
        super.maxAge(maxAge);
        return this;
    }

    @Override
    public TileProductLayerOptions zIndex(@FloatRange(from = 0.0, to = 1000.0) float zIndex) {
        super.zIndex(zIndex);
        return this;
    }
}
