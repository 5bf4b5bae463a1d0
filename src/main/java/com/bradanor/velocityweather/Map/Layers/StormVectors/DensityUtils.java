/*
 * Returns the system display density, the factor that converts dp sizes to pixels.
 */
package com.bradanor.velocityweather.Map.Layers.StormVectors;

import android.content.res.Resources;

final class DensityUtils {

    static float getDensity() {
        return Resources.getSystem().getDisplayMetrics().density;
    }
}
