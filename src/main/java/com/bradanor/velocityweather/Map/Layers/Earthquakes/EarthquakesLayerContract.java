/*
 * Connects an earthquakes layer to its loader: the Loader fetches the quakes of the last hours and
 * answers through LoadEarthquakesCallback, with the list or with no data.
 */
package com.bradanor.velocityweather.Map.Layers.Earthquakes;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Observation.Earthquake;

import java.util.List;

public interface EarthquakesLayerContract {

    interface LoadEarthquakesCallback {
        void onEarthquakesLoaded(@NonNull List<Earthquake> earthquakes);

        void onDataNotAvailable();
    }

    interface Loader {
        /**
         * @param maxAge age limit in hours
         */
        void getEarthquakes(int maxAge, @NonNull LoadEarthquakesCallback callback);

        void cancel();
    }
}
