/*
 * Declares both sides of shear marker loading: a Loader that starts a fetch, and a callback that
 * receives either the markers or a no-data signal.
 */
package com.bradanor.velocityweather.Map.Layers.ShearMarkers;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.ShearMarkerArray;

public interface ShearLayerContract {

    interface Loader {

        /**
         * Given a callback, load the shear markers.
         */
        void getShearMarkers(@NonNull LoadShearMarkersCallback callback);
    }

    /**
     * ShearMarkersLayer implements this, so it receives the results of its own loads.
     */
    interface LoadShearMarkersCallback {

        /**
         * Called when the shear markers have loaded.
         *
         * @param shearMarkers An {@link ShearMarkerArray} object that contains the shear markers.
         */
        void onShearsLoaded(@NonNull ShearMarkerArray shearMarkers);

        /**
         * Called when the shear marker data is unavailable or an error occurred.
         */
        void onDataNotAvailable();
    }
}
