/*
 * Base for map layers that animate. Adds a timestep (default 1) and an animated flag (default
 * true) that subclasses may change, plus the Animation each subclass must supply.
 */
package com.bradanor.velocityweather.Mapbox;

import com.bradanor.velocityweather.Map.Animation.Animation;

public abstract class MapboxAnimationLayer extends MapboxLayer {

    protected float timestep = 1f;
    protected boolean animated = true;

    // region Public

    public float getTimestep() {
        return timestep;
    }


    public boolean isAnimated() {
        return animated;
    }

    public abstract Animation getAnimation();

    // endregion
}
