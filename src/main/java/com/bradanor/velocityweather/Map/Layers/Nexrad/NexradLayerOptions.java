/*
 * Layer options whose constructor sets the z-index to 997.
 */
package com.bradanor.velocityweather.Map.Layers.Nexrad;

import com.bradanor.velocityweather.Map.LayerOptions;

public final class NexradLayerOptions extends LayerOptions
{
    public NexradLayerOptions()
    {
        zIndex(997.0f);
    }
}
