/*
 * Unchecked exception whose message text is one of the constants below, describing a missing
 * delegate, a map that has not loaded, or an animation request with no animation layers or product
 * instances.
 */
package com.bradanor.velocityweather.Map;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class WeatherMapException extends RuntimeException {

    public static final String NODELEGATE =
            "OnWeatherMapDelegate is null. Use setOnWeatherMapDelegate to set it in WeatherMap.";

    public static final String MAPNOTLOADED =
            "Map was not loaded. Make sure that onWeatherMapLoaded was called without Exceptions or check your internet connection and sign in the Google Play";

    public static final String NOANIMATIONLAYERS =
            "There are no animation layers on the map or ProductInstances were not loaded yet. Use OnWeatherMapProductInstancesListener to track updated instances.";

    /**
     * The annotation is kept only in source, so the accepted codes are checked at build time and
     * never at runtime.
     */
    @StringDef({NODELEGATE, MAPNOTLOADED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Code {
    }

    /**
     * The code string becomes the exception message unchanged.
     */
    public WeatherMapException(@Code String code) {
        super(code);
    }
}
