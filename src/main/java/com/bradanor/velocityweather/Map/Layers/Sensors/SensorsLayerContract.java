/*
 * Declares a callback with two outcomes, stations loaded or no data, and a Loader that reports to
 * such a callback through getStations.
 */
package com.bradanor.velocityweather.Map.Layers.Sensors;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.StationArray;

/**
 * Contract associated with the {@link SensorsLayer}
 */
public interface SensorsLayerContract {

    /**
     * Callback for when the {@link StationArray} have been loaded.
     */
    interface LoadStationsCallback {

        /**
         * Notify the callback that no data is available
         */
        void onDataNotAvailable();

        /**
         * Notify the callback that all of the {@link StationArray} has been loaded.
         *
         * @param stationArray collection of stations
         */
        void onStationsLoaded(@NonNull StationArray stationArray);
    }

    /**
     * The Loader takes the callback as a non-null argument and delivers its result through it
     * instead of returning a value.
     */
    interface Loader {

        void getStations(@NonNull LoadStationsCallback callback);
    }
}
