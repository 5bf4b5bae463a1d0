/*
 * Entry point to the weather data API: one shared instance of each API group. Each call returns
 * request objects that the caller executes.
 */
package com.bradanor.velocityweather.Core;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Methods.APIAstronomy;
import com.bradanor.velocityweather.Core.Methods.APIGeocode;
import com.bradanor.velocityweather.Core.Methods.APIMiscellaneous;
import com.bradanor.velocityweather.Core.Methods.APINWSAlerts;
import com.bradanor.velocityweather.Core.Methods.APIObservation;
import com.bradanor.velocityweather.Core.Methods.APIPointForecast;
import com.bradanor.velocityweather.Core.Methods.APIShearMarkers;
import com.bradanor.velocityweather.Core.Methods.APIStormVectors;
import com.bradanor.velocityweather.Core.Methods.APITropical;

/**
 * Holds only statics behind a private constructor, so it is never instantiated and serves as a
 * single global access point.
 */
public final class VelocityWeatherAPI {
    /**
     * All nine instances are created together when the class is first initialized, so touching any
     * accessor builds every API group at once.
     */
    private static final APIAstronomy astronomy = new APIAstronomy();
    private static final APIGeocode geocode = new APIGeocode();
    private static final APIMiscellaneous miscellaneous = new APIMiscellaneous();
    private static final APINWSAlerts nwsAlerts = new APINWSAlerts();
    private static final APIObservation observation = new APIObservation();
    private static final APIPointForecast pointForecast = new APIPointForecast();
    private static final APIShearMarkers shearMarkers = new APIShearMarkers();
    private static final APIStormVectors stormVectors = new APIStormVectors();
    private static final APITropical tropical = new APITropical();

    /**
     * Blocks instantiation; callers use the static accessors.
     */
    private VelocityWeatherAPI() {
    }

    /**
     * Each accessor returns the same final object on every call, never null, so any state an API
     * group holds is shared by all callers.
     */
    @NonNull public static APIAstronomy astronomy() { return astronomy; }
    @NonNull public static APIGeocode geocode() { return geocode; }
    @NonNull public static APIMiscellaneous miscellaneous() { return miscellaneous; }
    @NonNull public static APINWSAlerts nwsAlerts() { return nwsAlerts; }
    @NonNull public static APIObservation observation() { return observation; }
    @NonNull public static APIPointForecast pointForecast() { return pointForecast; }
    @NonNull public static APIShearMarkers shearMarkers() { return shearMarkers; }
    @NonNull public static APIStormVectors stormVectors() { return stormVectors; }
    @NonNull public static APITropical tropical() { return tropical; }
}
