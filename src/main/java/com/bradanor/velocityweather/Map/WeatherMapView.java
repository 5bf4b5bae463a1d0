/*
 * Holds the callback through which a map host (WeatherMapFragment) hands out its WeatherMap once
 * the GoogleMap is ready.
 */
package com.bradanor.velocityweather.Map;

public final class WeatherMapView {

    private WeatherMapView() {
    }

    public interface OnWeatherMapReadyCallback {
        void onWeatherMapLoaded(WeatherMap weatherMap);

        void onWeatherMapFailedLoading(Error error);
    }
}
