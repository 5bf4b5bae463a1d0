/*
 * Options for TileProductLayer: product name, code and config, a playback timestep, the animated
 * flag and an instances limit, on top of MapboxLayerOptions' opacity, zIndex and maxAge. The
 * constructor chosen sets the mode: those taking a timestep start animated and reject steps below
 * 1, while the one without a timestep starts static. The fluent setters return this type, so one
 * chain can mix base and product settings.
 */
package com.bradanor.velocityweather.Mapbox.Layers.TileProductLayer;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Mapbox.MapboxLayerOptions;
import com.bradanor.velocityweather.Mapbox.MapboxLayerType;
import com.bradanor.velocityweather.Utilities.Preconditions;

public class TileProductLayerOptions extends MapboxLayerOptions<TileProductLayerOptions> {

    /**
     * The product identity is final, so only the constructors set it; TileProductLayer copies it
     * in onCreate.
     */
    public final String productCode;
    public final String productName;
    public final String productConfig;
    /**
     * These are public and mutable. productTimestep stays 0 under the constructor without a
     * timestep, and instancesLimit is 0 unless instancesLimit() is called.
     */
    public float productTimestep;
    public boolean animated;
    public int instancesLimit;

    /**
     * @param productName    The necessary product name.
     * @param productCode     The necessary product code.
     * @param productConfig The necessary product config.
     * @param timestep      The necessary product timestep.
     */
    public TileProductLayerOptions(@NonNull final String productName,
                                   @NonNull final String productCode,
                                   @NonNull final String productConfig,
                                   @FloatRange(from = 1) float timestep) {
        super();
        Preconditions.checkNotNull(productName, "productName cannot be null");
        Preconditions.checkNotNull(productCode, "productCode cannot be null");
        Preconditions.checkNotNull(productConfig, "productConfig cannot be null");
        // Enforces the @FloatRange bound at runtime, since the annotation is only a lint hint; for
        // example, 0.5 throws while 1 is accepted.
        if(timestep < 1) {
            throw new IllegalArgumentException("productTimestep can't be < 1");
        }
        this.productName = productName;
        this.productCode = productCode;
        this.productConfig = productConfig;
        this.productTimestep = timestep;
        this.animated = true;
        // Every tile product draws as filled data, whichever constructor is used.
        this.layerType = MapboxLayerType.FilledData;
    }

    /**
     * @param productName     The necessary product name.
     * @param productCode     The necessary product code.
     * @param productConfig The necessary product config.
     */
    public TileProductLayerOptions(@NonNull final String productName,
                                   @NonNull final String productCode,
                                   @NonNull final String productConfig) {
        super();
        Preconditions.checkNotNull(productName, "productName cannot be null");
        Preconditions.checkNotNull(productCode, "productCode cannot be null");
        Preconditions.checkNotNull(productConfig, "productConfig cannot be null");
        this.productName = productName;
        this.productCode = productCode;
        this.productConfig = productConfig;
        // Static mode takes no timestep, so the layer's getAnimation returns null unless
        // animated(true) is set later.
        this.animated = false;
        this.layerType = MapboxLayerType.FilledData;
    }

    /**
     * @param productName    The necessary product name.
     * @param productConfig The necessary product config.
     * @param timestep      The necessary product timestep.
     */
    public TileProductLayerOptions(@NonNull String productName, @NonNull String productConfig, @FloatRange(from = 1) float timestep) {
        super();
        Preconditions.checkNotNull(productName, "productCode cannot be null");
        Preconditions.checkNotNull(productConfig, "productConfig cannot be null");
        if(timestep < 1) throw new IllegalArgumentException("productTimestep can't be < 1");
        this.productName = productName;
        // This overload has no separate code, so the name doubles as the product code. It differs
        // from the three-string constructor only by its float third argument.
        this.productCode = productName;
        this.productConfig = productConfig;
        this.productTimestep = timestep;
        this.animated = true;
        this.layerType = MapboxLayerType.FilledData;
    }

    /**
     * @param animated Specified animated state for layer.
     * @return This LayerOptions instance, constructed with a fluent interface.
     */
    public TileProductLayerOptions animated(final boolean animated) {
        // Overrides the mode the constructor chose; enabling it on static options leaves
        // productTimestep at 0.
        this.animated = animated;
        return this;
    }

    /**
     * @param limit The necessary product limit.
     * @return This LayerOptions instance, constructed with a fluent interface.
     */
    public TileProductLayerOptions instancesLimit(int limit) {
        // TileProductLayer passes this to the instances loader in onCreate; its setInstancesLimit
        // changes the value afterwards.
        this.instancesLimit = limit;
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TileProductLayerOptions maxAge(int maxAge) {
        // These overrides only narrow the return type to this class, so a chain can continue with
        // animated() or instancesLimit().
        super.maxAge(maxAge);
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TileProductLayerOptions opacity(@FloatRange(from = 0, to = 1) float opacity) {
        super.opacity(opacity);
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TileProductLayerOptions zIndex(@FloatRange(from = 0, to = 1000) float zIndex) {
        super.zIndex(zIndex);
        return this;
    }
}
