/*
 * Connects a tropical cyclone layer to its loader: the Loader fetches the current cyclones (cone
 * forecasts merged with their histories) and answers through LoadTropicalCyclonesCallback.
 */
package com.bradanor.velocityweather.Map.Layers.TropicalCyclones;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Tropical.TropicalCyclone;

import java.util.List;

public interface TropicalCyclonesContract {

    interface LoadTropicalCyclonesCallback {
        void onTropicalCyclonesLoaded(@NonNull List<TropicalCyclone> tropicalCyclones);

        void onDataNotAvailable();
    }

    interface Loader {
        void getTropicalCyclones(@NonNull LoadTropicalCyclonesCallback callback);
    }
}
