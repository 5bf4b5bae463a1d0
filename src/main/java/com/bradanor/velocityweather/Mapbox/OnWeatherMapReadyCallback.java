/*
 * Receives the WeatherMapbox once its map and style are ready (see WeatherMapboxFragment and the
 * app's WeatherMapboxView).
 */
package com.bradanor.velocityweather.Mapbox;

public interface OnWeatherMapReadyCallback {
    void onWeatherMapLoaded(WeatherMapbox weatherMap);
}
