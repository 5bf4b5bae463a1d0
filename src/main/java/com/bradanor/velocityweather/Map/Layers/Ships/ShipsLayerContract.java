/*
 * Declares how ships are loaded for ShipsLayer: a Loader starts a fetch, and a LoadShipsCallback
 * receives either the ship list or a no-data signal. ShipsLoader and ShipsLayer implement the two
 * sides.
 */
package com.bradanor.velocityweather.Map.Layers.Ships;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Observation.Ship;

import java.util.List;

public interface ShipsLayerContract {

    interface Loader {

        /**
         * Given a callback, load the ships and call
         * {@link LoadShipsCallback#onDataNotAvailable()} or {@link LoadShipsCallback#onShipsLoaded(List)}
         *
         * @param callback the callback
         */
        void getShips(@NonNull LoadShipsCallback callback);

    }

    /**
     * Ship data reaches this callback through ShipsCallbackAdapter.
     */
    interface LoadShipsCallback {

        /**
         * Called when the data is ready.
         *
         * @param ships a List of ships
         */
        void onShipsLoaded(@NonNull List<Ship> ships);

        /**
         * Called when there is no data available.
         */
        void onDataNotAvailable();
    }
}
